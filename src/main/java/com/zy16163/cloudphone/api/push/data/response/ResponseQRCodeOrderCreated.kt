/*
 * Reads the QR-code order result from the "data" object after base Response parsing; when "data"
 * is absent, orderId and qrcodeCodeId stay null and timeLeft stays 0.
 */
package com.zy16163.cloudphone.api.push.data.response

import com.zy16163.cloudphone.core.optStringOrDefault
import org.json.JSONObject

class ResponseQRCodeOrderCreated : Response() {
    var orderId: String? = null
    var qrcodeCodeId: String? = null
    var timeLeft = 0
    override fun fromJson(json: JSONObject): Response {
        super.fromJson(json)
        json.optJSONObject("data")?.let {
            orderId = it.optStringOrDefault("order_id", null)
            qrcodeCodeId = it.optStringOrDefault("qrcode_id", null)
            timeLeft = it.optInt("time_left")
        }
        return this
    }
}
