package com.zy16163.cloudphone.api.data

import com.zy16163.cloudphone.common.JsonField
import com.zy16163.cloudphone.common.JsonModel

/**
 * inviteCode and payMethod default to null; payMethod stays mutable so it can be set after
 * construction.
 */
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
