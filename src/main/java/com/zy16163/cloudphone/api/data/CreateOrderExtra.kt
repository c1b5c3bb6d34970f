package com.zy16163.cloudphone.api.data

import com.zy16163.cloudphone.common.AdvertiseParams.getParams
import com.zy16163.cloudphone.common.JsonField
import com.zy16163.cloudphone.common.JsonModel

/**
 * Leaving advertise out of the constructor calls getParams() for each new instance.
 */
@JsonModel(generateAdapter = true)
data class CreateOrderExtra(
    var regions: List<String>,
    @JsonField(name = "trade_price")
    val totalPrice: Double,
    val advertise: Map<String, Any> = getParams()
)
