/*
 * Holds two string lists and a string, all required, which Moshi maps to codes, device_ids and
 * mobile_type.
 */
package com.zy16163.cloudphone.api.exchange.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ExchangeRenewDeviceParam(
    @Json(name = "codes")
    val exchangeCodeList: List<String>,
    @Json(name = "device_ids")
    val deviceIdList: List<String>,
    @Json(name = "mobile_type")
    val mobileType: String,
)
