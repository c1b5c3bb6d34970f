/*
 * Turns a message push into a NotificationMessage with id, creation time, title and content, plus
 * the unread count. A missing data object makes fromJson return null.
 */
package com.quavino.inner.core.push.data;

import com.quavino.gaming.hex.NotificationMessage;

import org.json.JSONObject;

public class ResponseMessage extends Response {

    public NotificationMessage notifyMessage = null;
    /**
     * -1 means the count was not given, both before parsing and when no_read_num is missing.
     */
    public int unreadCount = -1;

    @Override
    public Response fromJson(JSONObject jsonObject) {
        JSONObject data = jsonObject.optJSONObject("data");
        if (null == data) {
            return null;
        }
        notifyMessage = new NotificationMessage();
        notifyMessage.setId(data.optString("msg_id", ""));
        notifyMessage.setCreateTime(data.optLong("create_time", 0L));
        notifyMessage.setTitle(data.optString("title", ""));
        notifyMessage.setContent(data.optString("content", ""));
        unreadCount = data.optInt("no_read_num", -1);
        return this;
    }
}
