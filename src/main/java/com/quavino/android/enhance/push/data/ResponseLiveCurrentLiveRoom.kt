/*
 * Parses the live room a user is connecting to: the room, the host's identity and avatar, and the
 * uid and token for the connection. All six are strings read from data, each empty when its key is
 * missing and null when data is absent.
 */
package com.quavino.android.enhance.push.data

import com.quavino.inner.core.push.data.Response
import org.json.JSONObject

class ResponseLiveCurrentLiveRoom : Response() {
    var roomId: String? = null // 房间id
    var hostUserId: String? = null // 主播用户id
    var hostUserName: String? = null // 主播名字
    var hostAvatarImageUrl: String? = null // 主播头像地址
    var uid: String? = null // 申请连线的直播间连线用户id
    var liveToken: String? = null // 申请连线的直播间连线的token

    override fun fromJson(json: JSONObject): Response {
        val dataJson = json.optJSONObject("data")
        if (dataJson != null) {
            roomId = dataJson.optString("room_id", "")
            hostUserId = dataJson.optString("host_user_id", "")
            hostUserName = dataJson.optString("host_user_name", "")
            hostAvatarImageUrl = dataJson.optString("host_avatar_image_url", "")
            uid = dataJson.optString("uid", "")
            liveToken = dataJson.optString("live_token", "")
        }
        return this
    }
}
