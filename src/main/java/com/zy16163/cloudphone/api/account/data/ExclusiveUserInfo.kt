package com.zy16163.cloudphone.api.account.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * 是否是专属用户，是否弹出提示
 */
@JsonClass(generateAdapter = true)
class ExclusiveUserInfo: Serializable {
    /**
     * 是否弹出弹窗
     */
    @Json(name = "is_shown")
    var dialogShown: Boolean = true

    /**
     * 是否是专属用户
     */
    @Json(name = "exclusive_customer_service")
    var isExclusiveUser: Boolean = false
}
