/*
 * Extra data sent with a pay order. Moshi generates its adapter, which maps each property to its
 * snake_case JSON key.
 */
package com.zy16163.cloudphone.api.data

import com.zy16163.cloudphone.core.AdvertiseParams
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * trade_price has no default, so reading JSON without it fails. When advertise is absent,
 * AdvertiseParams.getParams() is called again for each new object.
 */
@JsonClass(generateAdapter = true)
data class PayOrderExtra(
    @Json(name = "preferential_type")
    var couponType: String? = null,
    @Json(name = "regions")
    var regions: List<String>? = null,
    @Json(name = "device_ids")
    var deviceIds: List<String>? = null,
    @Json(name = "trade_price")
    var totalPrice: Double,
    @Json(name = "advertise")
    var advertise: Map<String, Any> = AdvertiseParams.getParams(),
)
