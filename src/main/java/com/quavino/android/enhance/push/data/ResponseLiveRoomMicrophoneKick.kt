/*
 * Sets roomId from "data".room_id, falling back to an empty string, and leaves it null when the
 * notice carries no "data" object.
 */
package com.quavino.android.enhance.push.data

import com.quavino.inner.core.push.data.Response
import org.json.JSONObject

/**
 * 房间禁用麦克风
 */
class ResponseLiveRoomMicrophoneKick : Response() {
    var roomId: String? = null //房间id
    override fun fromJson(json: JSONObject): Response {
        val data = json.optJSONObject("data")
        if (data != null) {
            roomId = data.optString("room_id", "")
        }
        return this
    }
}
