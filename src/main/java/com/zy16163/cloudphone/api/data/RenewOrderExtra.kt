/*
 * Extra data for renewing devices: the ids sent as "device_ids", the price as "trade_price", and
 * advertise, which defaults to getParams() when not supplied.
 */
package com.zy16163.cloudphone.api.data

import com.zy16163.cloudphone.core.AdvertiseParams.getParams
import com.squareup.moshi.Json as JsonField
import com.squareup.moshi.JsonClass as JsonModel

@JsonModel(generateAdapter = true)
data class RenewOrderExtra(
    @JsonField(name = "device_ids")
    val deviceIds: List<String>,
    @JsonField(name = "trade_price")
    val totalPrice: Double,
    val advertise: Map<String, Any> = getParams()
)
