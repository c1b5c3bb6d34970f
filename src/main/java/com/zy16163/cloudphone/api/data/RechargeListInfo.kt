/*
 * Describes one recharge group as a serializable data class whose RechargeInfo entries are read
 * from the "recharges" key.
 */
package com.zy16163.cloudphone.api.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * generateAdapter requests a Moshi-generated adapter; every property has a default, so absent keys
 * keep these values.
 */
@JsonClass(generateAdapter = true)
data class RechargeListInfo(
    @Json(name = "create_time")
    var createTime: Long = 0L,
    var desc: String? = null,
    var id: String? = null,
    var name: String? = null,
    @Json(name = "mobile_type")
    var mobileType: String? = null,
    @Json(name = "recharges")
    var rechargeList: List<RechargeInfo>? = null,
    var rank: Int = 0,
    @Json(name = "update_time")
    var updateTime: Long = 0,
    @Json(name = "image")
    var resourceImageUrl: String? = null,
    var valid: Boolean = false,
    @Json(name = "pay_recharge_type_id")
    var payRechargeTypeId: String? = null
) : Serializable
