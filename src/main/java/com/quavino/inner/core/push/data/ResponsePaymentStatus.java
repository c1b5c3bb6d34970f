/*
 * Reads the order id, status and recharge type of a paid order from data. A missing data object
 * makes fromJson return null, so Response.from drops the message.
 */
package com.quavino.inner.core.push.data;

import org.json.JSONObject;

public class ResponsePaymentStatus extends Response {
    public String status;
    public String order_id;
    // 充值类型
    public String rechargeType;

    @Override
    public ResponsePaymentStatus fromJson(JSONObject jsonObject) {
        JSONObject data = jsonObject.optJSONObject("data");
        if (null == data) {
            return null;
        }
        order_id = data.optString("order_id");
        status = data.optString("status");
        rechargeType = data.optString("recharge_type", "");
        return this;
    }
}
