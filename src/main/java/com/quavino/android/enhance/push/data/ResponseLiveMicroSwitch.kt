/*
 * Reads a pushed microphone on/off notice from its "data" object; without "data", roomId stays
 * null and open keeps its default true.
 */
package com.quavino.android.enhance.push.data

import com.quavino.inner.core.push.data.Response
import org.json.JSONObject

class ResponseLiveMicroSwitch : Response() {
    var roomId: String? = null
    var open = true // 麦克风是否开启
    override fun fromJson(json: JSONObject): Response {
        val data = json.optJSONObject("data")
        if (data != null) {
            roomId = data.optString("room_id", "")
            open = data.optBoolean("is_on", true)
        }
        return this
    }
}
