/*
 * Parses a microphone invite push, reading only room_id from data. The declared return type is the
 * base Response, so callers cast to reach roomId.
 */
package com.quavino.android.enhance.push.data

import com.quavino.inner.core.push.data.Response
import org.json.JSONObject

class ResponseInviteMicrophone : Response() {
    var roomId: String? = null // 房间id

    override fun fromJson(json: JSONObject): Response {
        val dataJson = json.optJSONObject("data")
        if (dataJson != null) {
            roomId = dataJson.optString("room_id", "")
        }
        return this
    }
}
