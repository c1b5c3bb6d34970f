/*
 * Reads a friend's live-start push from its data object. Each field stays null when data is absent
 * and becomes an empty string when only its key is missing.
 */
package com.quavino.android.enhance.push.data

import org.json.JSONObject

class ResponseFriendOpenLive : Response() {
    var roomId: String? = null // 直播间id，可能为空
    var title: String? = null // 直播标题
    var content: String? = null

    override fun fromJson(json: JSONObject): ResponseFriendOpenLive {
        super.fromJson(json)
        var dataJson = json.optJSONObject("data")
        if (dataJson != null) {
            roomId = dataJson.optString("room_id", "")
            title = dataJson.optString("title", "")
            content = dataJson.optString("content", "")
        }
        return this
    }
}
