/*
 * Holds two required string lists that Moshi maps to the JSON keys codes and regions.
 */
package com.zy16163.cloudphone.api.exchange.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ExchangeNewDeviceParam(
    @Json(name = "codes")
    val exchangeCodeList: List<String>,
    @Json(name = "regions")
    val regionList: List<String>
)
