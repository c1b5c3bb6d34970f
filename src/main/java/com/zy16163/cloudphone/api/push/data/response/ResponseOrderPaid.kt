/*
 * Reads a paid-order push: the order id, expiry time, recharge type, day count and the list of
 * exchange codes. Each nested object is optional.
 */
package com.zy16163.cloudphone.api.push.data.response

import com.zy16163.cloudphone.core.optStringOrDefault
import org.json.JSONObject

class ResponseOrderPaid(): Response() {
    var orderId: String? = null
    var exchangeCodeValidTime: Long = 0
    /**
     * expire_time is in seconds, so 90 becomes 90000 milliseconds.
     */
    val exchangeCodeValidTimeInMills: Long
        get() = exchangeCodeValidTime * 1000

    var mobileType: String? = null
    var rechargeTypeName: String? = null
    var exchangeCodeDays: String? = null

    var exchangeCodeList: List<String>? = null

    override fun fromJson(json: JSONObject): Response {
        super.fromJson(json)
        json.optJSONObject("data")?.let { data ->
            orderId = data.optStringOrDefault("order_id", "")
            exchangeCodeValidTime = data.optLong("expire_time", 0)
            // A missing recharge_type or recharge object leaves its fields null rather than empty.
            data.optJSONObject("recharge_type")?.let { rechargeType ->
                mobileType = rechargeType.optStringOrDefault("mobile_type", "")
                rechargeTypeName = rechargeType.optStringOrDefault("name", "")
            }
            data.optJSONObject("recharge")?.let { recharge ->
                exchangeCodeDays = recharge.optStringOrDefault("days", "")
            }
            data.optJSONArray("exchange_codes")?.let { exchangeCodes ->
                exchangeCodeList = ArrayList<String>().also {
                    val length = exchangeCodes.length()
                    for (i in 0..<length) {
                        // Unlike the opt calls above, getString can throw JSONException, which
                        // aborts the parse.
                        it.add(exchangeCodes.getString(i))
                    }
                }
            }
        }

        return this
    }
}
