/*
 * Parses an error push, taking the message id from the envelope and errcode and errmsg from its
 * data object, which default to 0 and empty text. Without data it returns null.
 */
package com.quavino.android.enhance.push.data;

import org.json.JSONObject;

public class ResponseError extends Response {
    public String id;
    public int code;
    public String msg;

    @Override
    public Response fromJson(JSONObject json) {
        id = json.optString("id", "");

        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return null;
        }

        code = data.optInt("errcode", 0);
        msg = data.optString("errmsg", "");

        return this;
    }
}
