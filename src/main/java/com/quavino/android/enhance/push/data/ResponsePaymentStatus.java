/*
 * Reads order_id and status from an order_paid push's data object, with each one empty text when
 * missing, and without data fromJson returns null.
 */
package com.quavino.android.enhance.push.data;

import org.json.JSONObject;

public class ResponsePaymentStatus extends Response {
    public String order_id;
    public String status;

    @Override
    public ResponsePaymentStatus fromJson(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return null;
        }
        order_id = data.optString("order_id");
        status = data.optString("status");
        return this;
    }
}
