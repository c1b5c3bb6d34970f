/*
 * Parses a request from another user to take control in a live room. Each of the three strings
 * becomes empty when its key is missing and stays null when data is absent.
 */
package com.quavino.android.enhance.push.data

import com.quavino.inner.core.push.data.Response
import org.json.JSONObject

class ResponseLiveControlRequest : Response() {
    var requestUserName: String? = null // 请求控制的用户名
    var requestUserId: String? = null // 请求控制的userId
    var roomId: String? = null // 被请求控制的直播间号

    override fun fromJson(json: JSONObject): Response {
        val dataJson = json.optJSONObject("data")
        if (dataJson != null) {
            requestUserId = dataJson.optString("request_user_id", "")
            requestUserName = dataJson.optString("request_user_name", "")
            roomId = dataJson.optString("room_id", "")
        }
        return this
    }
}
