/*
 * Reads a live room's member count from members_num in data; without data, total stays 0 and
 * roomId null, and roomId is empty when its key is missing.
 */
package com.quavino.android.enhance.push.data

import com.quavino.inner.core.push.data.Response
import org.json.JSONObject

class ResponseLiveMembersNum : Response() {
    var roomId: String? = null // 房间id
    var total = 0 // 当前人数

    override fun fromJson(json: JSONObject): Response {
        val dataJson = json.optJSONObject("data")
        if (dataJson != null) {
            roomId = dataJson.optString("room_id", "")
            total = dataJson.optInt("members_num", 0)
        }
        return this
    }
}
