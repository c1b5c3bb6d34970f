/*
 * Reads room_id from the notice's "data" object; a missing key gives an empty string and a missing
 * "data" leaves null.
 */
package com.quavino.android.enhance.push.data

import com.quavino.inner.core.push.data.Response
import org.json.JSONObject

class ResponseLiveStarted : Response() {
    var roomId: String? = null
    override fun fromJson(json: JSONObject): Response {
        val data = json.optJSONObject("data")
        if (data != null) {
            roomId = data.optString("room_id", "")
        }
        return this
    }
}
