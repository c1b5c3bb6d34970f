/*
 * Holds one page of exchange history: a total count and the records list read from JSON.
 */
package com.zy16163.cloudphone.api.exchange.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ExchangeHistoryResponse(
    var total: Int = 0,
    @Json(name = "records")
    var exchangeHistoryInfoList: List<ExchangeHistoryInfo>? = null,
)
