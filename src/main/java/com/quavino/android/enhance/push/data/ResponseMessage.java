/*
 * Parses a message push into a NotifyMessage that carries only its msg_id, plus the unread count.
 * fromJson returns null when data is missing.
 */
package com.quavino.android.enhance.push.data;

import com.zy16163.cloudphone.common.NotifyMessage;

import org.json.JSONObject;

public class ResponseMessage extends Response {
    public NotifyMessage notifyMessage = null;
    public int unreadCount = -1;
    @Override
    public Response fromJson(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return null;
        }
        notifyMessage = new NotifyMessage();
        notifyMessage.msgId = data.optString("msg_id", "");
        // these values are read but not stored
        data.optLong("create_time", 0);
        data.optString("title", "");
        data.optString("content", "");
        // -1 marks an unread count the server did not send.
        unreadCount = data.optInt("no_read_num", -1);
        return this;
    }
}
