/*
 * Serializable, Moshi-mapped recharge type record whose fields all have defaults, so missing JSON
 * keys can be filled.
 */
package com.zy16163.cloudphone.api.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class RechargeTypeInfo(
    @Json(name = "create_time") var createTime: Long = 0,
    var desc: String? = null,
    var id: String? = null,
    @Json(name = "mobile_type") var mobileType: String? = null,
    var name: String? = null,
    @Json(name = "pay_type") var payType: String? = null,  // repay: 使用 payRechargeTypeId
    var rank: Int = 0, @Json(name = "update_time") var updateTime: Long = 0,
    var valid: Boolean = false,
    @Json(name = "pay_recharge_type_id") var payRechargeTypeId: String? = null
) : Serializable {
    /**
     * Returns payRechargeTypeId only when payType equals "repay"; any other or null payType falls
     * back to id.
     */
    val realPayRechargeTypeId: String?
        get() = if(payType == "repay") this.payRechargeTypeId else this.id
}
