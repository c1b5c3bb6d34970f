/*
 * Fills room, user, nickname and multi-control flag from the "data" object of a pushed notice and
 * returns this same instance.
 */
package com.quavino.android.enhance.push.data

import com.quavino.inner.core.push.data.Response
import org.json.JSONObject

/**
 * {
"data": {
"room_id": "11",
"user_id": "..."
"nickname": "...",
"multi_control_flag":1
}
}
 */
class ResponseLiveReleaseControl : Response() {
    var roomId: String? = null //房间id
    var userId: String? = null //用户id
    var nickName: String? = null //昵称
    var multiControlFlag = 0 //是否支持多控制台操作麦克风
    override fun fromJson(json: JSONObject): Response {
        val data = json.optJSONObject("data")
        if (data != null) {
            // With no fallback given, optString returns an empty string for a missing key, so
            // these three fields stay null only when "data" itself is absent.
            roomId = data.optString("room_id")
            userId = data.optString("user_id")
            nickName = data.optString("nickname")
            multiControlFlag = data.optInt("multi_control_flag", 0)
        }
        return this
    }
}
