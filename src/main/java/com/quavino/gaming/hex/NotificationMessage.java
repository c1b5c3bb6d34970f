/*
 * Serializable Gson model of one notification: its id, title, content, read status and update
 * time.
 */
package com.quavino.gaming.hex;

import com.zy16163.cloudphone.core.ActivityStateUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationMessage implements Serializable {
    @SerializedName("content")
    private String content;
    @SerializedName("update_time")
    private long createTime;
    @SerializedName("id")
    private String messageId;
    @SerializedName("status")
    private int status;
    @SerializedName("title")
    private String title;

    /**
     * Equality depends on messageId alone, compared through ActivityStateUtils.isEqual; title,
     * content and status are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        NotificationMessage other = (NotificationMessage) obj;
        return ActivityStateUtils.isEqual(this.messageId, other != null ? other.messageId : null);
    }

    public String getContent() {
        return this.content;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public String getId() {
        return this.messageId;
    }

    public int getStatus() {
        return this.status;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Status 1 means read; any other value counts as unread.
     */
    public boolean hasRead() {
        return this.status == 1;
    }

    public void setContent(String str) {
        this.content = str;
    }

    public void setCreateTime(long j) {
        this.createTime = j;
    }

    public void setId(String str) {
        this.messageId = str;
    }

    public void setStatus(int i) {
        this.status = i;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    /**
     * Serializes only id, title and content to a JSON string, leaving out status and update time.
     * On a JSONException the fields added so far are still returned.
     */
    public String toDBMsgContent() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("id", this.messageId);
            jSONObject.put("title", this.title);
            jSONObject.put("content", this.content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject.toString();
    }
}
