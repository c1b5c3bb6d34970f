/*
 * Request body for renewing an order: recharge id, count, an optional invite code and pay method,
 * and the nested RenewOrderExtra, with snake_case keys set by @Json.
 */
package com.zy16163.cloudphone.api.data

import com.squareup.moshi.Json as JsonField
import com.squareup.moshi.JsonClass as JsonModel

@JsonModel(generateAdapter = true)
data class RenewOrderParam(
    @JsonField(name = "recharge_id")
    val rechargeId: String,
    val count: Int,
    @JsonField(name = "invite_code")
    val inviteCode: String? = null,
    @JsonField(name = "pay_method")
    var payMethod: String? = null,
    val extra: RenewOrderExtra
)
