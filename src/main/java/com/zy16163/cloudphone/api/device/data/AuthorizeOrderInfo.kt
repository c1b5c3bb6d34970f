/*
 * Holds one authorization order read from JSON, with times kept in seconds and exposed in
 * milliseconds through the InMills getters. Moshi maps each property to the snake_case key named
 * in its Json annotation, and any property missing from the input keeps the default given here, 0
 * or null.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.Json as JsonField
import com.squareup.moshi.JsonClass as JsonModel
import java.io.Serializable

@JsonModel(generateAdapter = true)
class AuthorizeOrderInfo : Serializable {
    @JsonField(name = "accredit_count") var accreditCount: Int = 0

    @JsonField(name = "accredit_phone") var accreditPhone: String? = null

    //授权的账号
    @JsonField(name = "accredit_user_id") var accreditUserId: String? = null

    @JsonField(name = "accredited_phone") var accreditedPhone: String? = null

    /** 订单创建时间（时间戳） */
    @JsonField(name = "create_time") var createTime: Long = 0L
    /**
     * Converts seconds to milliseconds: a createTime of 5 gives 5000, and 0 stays 0 when the key
     * was absent.
     */
    val createTimeInMills: Long
        get() = createTime * 1000L

    /** 订单结束时间（时间戳） */
    @JsonField(name = "end_time") var endTime: Long = 0L
    val endTimeInMills: Long
        get() = endTime * 1000L

    /** 订单id */
    @JsonField(name = "id") var id: String? = null

    /** 订单流水号 */
    @JsonField(name = "order_no") var orderNo: String? = null

    /** 备注 */
    @JsonField(name = "remark") var remark: String? = null

    /** 订单开始时间（时间戳） */
    @JsonField(name = "start_time") var startTime: Long = 0L
    val startTimeInMills: Long
        get() = startTime * 1000L

    /** 订单更新时间（时间戳） */
    @JsonField(name = "update_time") var updateTime: Long = 0L

    @JsonField(name = "user_id") var userId: String? = null
}
