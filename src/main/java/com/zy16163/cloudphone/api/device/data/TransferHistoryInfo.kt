/*
 * Holds one transfer record between users, with creation and update times, the target phone and
 * the list of transferred devices; every property has a default, so absent keys are allowed.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class TransferHistoryInfo(
    @Json(name = "from_user_id")
    var fromUserId: String? = null,
    @Json(name = "to_user_id")
    var toUserId: String? = null,
    @Json(name = "to_phone")
    var toPhoneNumber: String? = null,
    var id: String? = null,
    @Json(name = "create_time")
    var createTime: Long = 0,
    @Json(name = "update_time")
    var updateTime: Long = 0,
    @Json(name = "transfer_detail")
    var transferDetailList: List<TransferDetailInfo>? = null
) : Serializable {
    /**
     * Converts the seconds value to milliseconds, so 5 becomes 5000. createTime has no such
     * counterpart.
     */
    val updateTimeInMills: Long
        get() = updateTime * 1000L
}
