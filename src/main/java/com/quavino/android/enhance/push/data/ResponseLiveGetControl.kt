/*
 * Parses a granted live control ticket with its gateway, size and room, and judges ticket
 * freshness from the wall-clock time when the object was built.
 */
package com.quavino.android.enhance.push.data

import com.quavino.inner.core.push.data.Response
import org.json.JSONObject

class ResponseLiveGetControl : Response() {
    var liveTicket: String? = null
    var gatewayUrl: String? = null
    var ticketValidSeconds: Long = 0 // 有效时间s
    var width: Int? = null
    var height: Int? = null
    var roomId: String? = null
    var multiControlFlag: Int = 0

    var now = System.currentTimeMillis()

    override fun fromJson(json: JSONObject): Response {
        val dataJson = json.optJSONObject("data")
        if (dataJson != null) {
            gatewayUrl = dataJson.optString("gateway_url", "")
            liveTicket = dataJson.optString("live_ticket", "")
            // A missing key gives 60 seconds, but absent data leaves 0, which makes isValidTicket
            // false.
            ticketValidSeconds = dataJson.optLong("ticket_valid_seconds", 60)
            width = dataJson.optInt("width", 0)
            height = dataJson.optInt("height", 0)
            roomId = dataJson.optString("room_id", "")
            multiControlFlag = dataJson.optInt("multi_control_flag", 0)
        }
        return this
    }

    /**
     * E.g. with now 1000 and 60 s: at 50000, 49000 ms have passed, under 60000, so true; at 62000
     * it is false.
     */
    val isValidTicket: Boolean
        get() = System.currentTimeMillis() - now < ticketValidSeconds * 1000
}
