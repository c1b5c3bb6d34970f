/*
 * Fills the unread-message reply from the "data" object after base Response parsing: an unread
 * count, a creation time, and the read push_msg_user_id strings in array order.
 */
package com.zy16163.cloudphone.api.push.data.response

import org.json.JSONObject

/**
 * 查询未读消息回执
 */
class ResponseReadMessage : Response() {

    /**
     * 未读消息数量
     */
    var unreadCnt = -1

    /**
     * 创建时间
     */
    var createTime: Long = 0

    /**
     * 已读push_msg_user_id的列表
     */
    var readMsgIdList: MutableList<String> = ArrayList()

    override fun fromJson(json: JSONObject): Response {
        super.fromJson(json)
        val data = json.optJSONObject("data")
        if (data != null) {
            // -1 is both the starting value and the fallback, so it marks a count the server did
            // not send.
            unreadCnt = data.optInt("no_read_num", -1)
            createTime = data.optLong("create_time", 0L)
            val pushMsgUserIds = data.optJSONArray("push_msg_user_id_list")
            if (pushMsgUserIds != null) {
                for (i in 0 until pushMsgUserIds.length()) {
                    readMsgIdList.add(pushMsgUserIds.getString(i))
                }
            }
        }
        return this
    }
}
