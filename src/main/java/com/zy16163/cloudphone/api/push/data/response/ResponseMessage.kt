/*
 * Reads a message push from its data object: the unread count, the creation time, and the
 * message's id, link, title and content.
 */
package com.zy16163.cloudphone.api.push.data.response

import com.zy16163.cloudphone.core.optStringOrDefault
import org.json.JSONObject

class ResponseMessage() : Response() {
    /**
     * -1 marks an unread count that was not sent, and it is also the optInt default below.
     */
    var unreadCnt: Int = -1
    var createTime: Long = 0
    var msgId: String? = null
    var jumpLink: String? = null
    var title: String? = null
    var content: String? = null


    override fun fromJson(json: JSONObject): Response {
        super.fromJson(json)
        val data = json.optJSONObject("data")
        if (data != null) {
            unreadCnt = data.optInt("no_read_num", -1)
            createTime = data.optLong("create_time", 0)
            // Once data exists, the string fields get an empty-string fallback, so null here means
            // the push had no data object.
            msgId = data.optStringOrDefault("msg_id", "")
            jumpLink = data.optStringOrDefault("jump_link", "")
            title = data.optStringOrDefault("title", "")
            content = data.optStringOrDefault("content", "")
        }

        return this
    }
}
