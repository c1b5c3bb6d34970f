/*
 * Parses a reply to a client request and picks a subclass by the req_op inside data, so each
 * request kind gets its own parseJsonData. fromJson stores id, data and op and runs the hook only
 * when data exists. It returns null when id is empty or missing, even after the hook has run.
 */
package com.quavino.android.enhance.push.data;

import android.text.TextUtils;

import org.json.JSONObject;

public class ResponseResult extends Response {
    public String id;
    public JSONObject data;
    public String op;

    /**
     * Hook for subclasses, called only when data is non-null.
     */
    public void parseJsonData() {
    }

    public static ResponseResult parseResult(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        String op = "";
        if (data != null) {
            op = data.optString("req_op", "");
        }
        ResponseResult result;
        if (op.equals("auth")) {
            result = new ResponseAuth();
        } else if (op.equals("get_status")) {
            result = new ResponseGetStatus();
        } else if (op.equals("enqueue")) {
            result = new ResponseQueue();
        } else {
            result = new ResponseResult();
        }
        return result.fromJson(json);
    }

    @Override
    public ResponseResult fromJson(JSONObject json) {
        id = json.optString("id", "");

        data = json.optJSONObject("data");
        if (data != null) {
            op = data.optString("req_op", "");
            parseJsonData();
        }
        return TextUtils.isEmpty(id) ? null : this;
    }
}
