/*
 * Reads room ID, title and content from a push message's data object after the base parse; missing
 * keys become empty strings.
 */
package com.quavino.inner.core.push.data

import org.json.JSONObject

class ResponseFriendOpenLive : Response() {
    var roomId: String? = null
    var title: String? = null
    var content: String? = null

    override fun fromJson(json: JSONObject): ResponseFriendOpenLive {
        super.fromJson(json)
        val data = json.optJSONObject("data")
        // Without data, all three stay null.
        if (data != null) {
            roomId = data.optString("room_id", "")
            title = data.optString("title", "")
            content = data.optString("content", "")
        }
        return this
    }
}
