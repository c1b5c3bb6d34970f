/*
 * Reads a live chat room on/off push; open is filled from the is_on key and stays true when that
 * key or the data object is missing.
 */
package com.quavino.android.enhance.push.data

import com.quavino.inner.core.push.data.Response
import org.json.JSONObject

class ResponseLiveChatRoomSwitch : Response() {
    var roomId: String? = null // 房间id
    var open = true

    override fun fromJson(json: JSONObject): Response {
        val dataJson = json.optJSONObject("data")
        if (dataJson != null) {
            roomId = dataJson.optString("room_id", "")
            open = dataJson.optBoolean("is_on", true)
        }
        return this
    }
}
