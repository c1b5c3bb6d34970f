/*
 * Price quote read from server JSON with snake_case keys. Numbers default to 0.0 and the optional
 * texts and flag default to null when a key is missing.
 */
package com.zy16163.cloudphone.api.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ComputePriceResponse(
    @Json(name = "price") val promptPrice: Double = 0.0,
    @Json(name = "origin_price") val originPrice: Double = 0.0,
    @Json(name = "unit_price") val unitPrice: Double = 0.0,

    @Json(name = "preferential_type") val couponType: String? = null,
    @Json(name = "has_preferential") val hasCoupon: Boolean? = null,
    @Json(name = "prompt") val promptText: String? = null,
    @Json(name = "hint") val hint: String? = null,
    @Json(name = "reduce_price") val reducedValue: Double = 0.0,
) {
    /**
     * Example: promptPrice 9.9 gives 9.9; promptPrice 0.0 or below with originPrice 12.5 gives
     * 12.5.
     */
    fun getEffectivePrice(): Double {
        return if (promptPrice > 0) promptPrice else originPrice
    }
}
