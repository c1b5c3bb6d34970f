/*
 * Request body for a pay order: the recharge id and extra are required, while count defaults to 0
 * and payMethod defaults to null.
 */
package com.zy16163.cloudphone.api.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PayOrderParam(
    @Json(name = "recharge_id")
    val rechargeId: String,
    @Json(name = "count")
    val count: Int = 0,
    @Json(name = "pay_method")
    var payMethod: String? = null,
    @Json(name = "extra")
    val extra: PayOrderExtra
)
