/*
 * Holds one device entry from a transfer, with snake_case JSON keys mapped by @Json; every
 * property has a default, so any key may be missing.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class TransferDetailInfo(
    @Json(name = "mobile_type")
    var mobileType: String? = null,
    var name: String? = null,
    @Json(name = "mobile_type_code")
    var mobileTypeCode: String? = null,
    @Json(name = "remain_time")
    var remainTimeInSecond: Long = 0,
    @Json(name = "device_id")
    var deviceId: String? = null
) : Serializable {
    /**
     * Converts the seconds value to milliseconds, so 90 becomes 90000.
     */
    val remainTimeInMills: Long
        get() = remainTimeInSecond * 1000
}
