/*
 * Reads errcode and errmsg from data, defaulting to 0 and an empty string.
 */
package com.quavino.inner.core.push.data;

import org.json.JSONObject;

public class ResponseError extends Response {
    public int code;
    public String msg;

    @Override
    public Response fromJson(JSONObject jsonObject) {
        // id is set even when data is missing, but the method then returns null, so Response.from
        // drops the message.
        id = jsonObject.optString("id", "");
        JSONObject data = jsonObject.optJSONObject("data");
        if (null == data) {
            return null;
        }
        code = data.optInt("errcode", 0);
        msg = data.optString("errmsg", "");
        return this;
    }
}
