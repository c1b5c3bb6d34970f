/*
 * Takes room_id from a pushed notice's "data" object; a missing key gives an empty string, and a
 * missing "data" leaves roomId null.
 */
package com.quavino.android.enhance.push.data

import com.quavino.inner.core.push.data.Response
import org.json.JSONObject

/**
 * 房间关闭投票
 */
class ResponseLiveRoomClosed : Response() {
    var roomId: String? = null //房间id

    override fun fromJson(json: JSONObject): Response {
        val data = json.optJSONObject("data")
        if (data != null) {
            roomId = data.optString("room_id", "")
        }
        return this
    }
}
