/*
 * Parses a push naming the users invited to connect in a room, copying the invited JSON array into
 * a new list.
 */
package com.quavino.android.enhance.push.data

import com.quavino.inner.core.push.data.Response
import org.json.JSONObject

@Suppress("unused")
class ResponseInviteMicrophoneUsers : Response() {
    var roomId: String? = null
    var invited: List<String>? = null // 被邀请连线的用户列表

    override fun fromJson(json: JSONObject): Response {
        val dataJson = json.optJSONObject("data")
        if (dataJson != null) {
            roomId = dataJson.optString("room_id", "")
            // invited stays null without the array and becomes an empty list for an empty one;
            // elements are read with optString, so non-string entries turn into text.
            val array = dataJson.optJSONArray("invited")
            if (array != null) {
                invited = ArrayList<String>().also { list ->
                    val len = array.length()
                    for (i in 0 until len) {
                        list.add(array.optString(i))
                    }
                }
            }
        }
        return this
    }
}
