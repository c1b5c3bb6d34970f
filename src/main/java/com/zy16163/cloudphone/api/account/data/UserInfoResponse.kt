package com.zy16163.cloudphone.api.account.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * 用户登录的基础信息
 */
@JsonClass(generateAdapter = true)
data class UserInfoResponse(@Json(name="debug")var isDebug : Boolean = false,
                       @Json(name="user_id") var userId: String? = null,
                       var nickname: String? = null,
                       var phone: String? = null,
                       @Json(name = "register_time") var registerTime: Long = 0L,
                       @Json(name="user_type") var userType: String? = null,
                       @Json(name="amount") var amount: Double = 0.0,
                       @Json(name="exclusive_customer_service") var isExclusiveUser: Boolean = false): Serializable
