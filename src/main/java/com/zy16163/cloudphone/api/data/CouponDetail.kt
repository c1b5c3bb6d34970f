/*
 * One coupon as sent by the server, with defaults for missing keys. enable is mutable after
 * parsing, and expireTimeText turns the expiry from seconds into milliseconds for formatting.
 */
package com.zy16163.cloudphone.api.data

import com.zy16163.cloudphone.core.DateUtils
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CouponDetail(
    @Json(name = "price") val couponValue: Double = 0.0,
    @Json(name = "reduce_price") val reducedValue: Double = 0.0,
    @Json(name = "name") val name: String? = null,
    @Json(name = "hint") val hint: String? = null,
    @Json(name = "expire_time") val expireTimeSecond: Long? = null,
    @Json(name = "enable") var enable: Boolean = false,
    @Json(name = "preferential_type") val couponType: String? = null,
    @Json(name = "value") val couponDesc: String? = null,
) {
    /**
     * A null expiry is formatted as time 0. Example: 1000 seconds is passed as 1,000,000 ms.
     */
    val expireTimeText: String
        get() = DateUtils.formatSlashDate((expireTimeSecond ?: 0L) * 1000L)
}
