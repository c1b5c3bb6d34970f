package com.zy16163.cloudphone.api.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * days and both prices are primitives; JSON null for them is rejected by the adapter, while
 * absence gives 0.
 */
@JsonClass(generateAdapter = true)
data class OrderExtra(
    val days: Int = 0,
    @param:Json(name = "device_ids")
    val deviceIdList: List<String>? = null,
    val id: String? = null,
    val name: String? = null,
    @param:Json(name = "original_price")
    val originalPrice: Double = 0.0,
    @param:Json(name = "preferential_price")
    val promptPrice: Double = 0.0,
    @param:Json(name = "preferential_prompt")
    val promptText: String? = null,
    @param:Json(name = "qrcode_id")
    val qrcodeId: String? = null,
    @param:Json(name = "recharge_id")
    val rechargeId: String? = null,
    val regions: List<String>? = null,
)
