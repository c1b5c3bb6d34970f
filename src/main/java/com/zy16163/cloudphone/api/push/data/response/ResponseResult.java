/*
 * Parses a push message into its id, its data object and the data's req_op value, then lets
 * subclasses read more through parseJsonData.
 */
package com.zy16163.cloudphone.api.push.data.response;

import android.text.TextUtils;

import org.json.JSONObject;

public class ResponseResult extends Response {
    public String id;
    public String op;

    public JSONObject data;

    @Override
    public ResponseResult fromJson(JSONObject data) {
        super.fromJson(data);
        this.id = data.optString("id", "");
        this.data = data.optJSONObject("data");
        if (this.data != null) {
            op = this.data.optString("req_op", "");
            parseJsonData();
        }
        // A missing or empty id returns null, so callers must check the result; parseJsonData runs
        // only when data is present.
        return TextUtils.isEmpty(id) ? null : this;
    }

    protected void parseJsonData() {

    }
}
