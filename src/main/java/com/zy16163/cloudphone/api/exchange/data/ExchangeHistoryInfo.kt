/*
 * Holds one exchange history record read from JSON, with Moshi generating its adapter.
 */
package com.zy16163.cloudphone.api.exchange.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ExchangeHistoryInfo(
    @Json(name = "code")
    var exchangeCode: String? = null,
    @Json(name = "device_name")
    var deviceName: String? = null,
    @Json(name = "days")
    var deviceRemainDays: Int = 0,
    @Json(name = "exchange_time")
    var exchangeTime: Long = 0L,
) {
    /**
     * Treats exchangeTime as seconds, so 1700 becomes 1,700,000 milliseconds.
     */
    val exchangeTimeMillis get() = exchangeTime * 1000L
}
