/*
 * Holds an optional message and an optional list of codes, both defaulting to null, read from msg
 * and invalid_codes.
 */
package com.zy16163.cloudphone.api.exchange.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ExchangeResponse(
    @Json(name = "msg")
    val msg: String? = null,
    @Json(name = "invalid_codes")
    val invalidCodeList: List<String>? = null
)
