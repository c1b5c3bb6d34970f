/*
 * Handles result replies. parseResult picks a subclass by data.req_op. fromJson records id and
 * data, sets op to req_op and calls the parseJsonData hook only when data exists, so subclasses
 * may assume data is non-null.
 */
package com.quavino.inner.core.push.data;

import android.text.TextUtils;

import org.json.JSONObject;

public class ResponseResult extends Response {
    public JSONObject data;

    public static ResponseResult parseResult(JSONObject root_object) {
        String operation;
        JSONObject data_object = root_object.optJSONObject("data");
        if (null == data_object) {
            operation = "";
        } else {
            operation = data_object.optString("req_op", "");
        }
        ResponseResult ret = null;
        // An unmatched or missing req_op falls back to a plain ResponseResult with no extra
        // fields.
        if (operation.equals("get_status")) {
            ret = new ResponseGetStatus();
        } else if (operation.equals("auth")) {
            ret = new ResponseAuth();
        } else if (operation.equals("enqueue")) {
            ret = new ResponseQueue();
        } else {
            ret = new ResponseResult();
        }
        return ret.fromJson(root_object);
    }

    @Override
    public ResponseResult fromJson(JSONObject jsonObject) {
        id = jsonObject.optString("id", "");
        data = jsonObject.optJSONObject("data");
        if (null != data) {
            op = data.optString("req_op", "");
            parseJsonData();
        }
        // A reply without an id is rejected as null even when data was parsed.
        return TextUtils.isEmpty(id) ? null : this;
    }

    protected void parseJsonData() {
    }
}
