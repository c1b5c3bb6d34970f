/*
 * Holds a device name and id, a creation time in seconds and a keep_data flag, mapped from
 * snake_case JSON keys.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class DeviceChangeHistoryDetail(
    @Json(name = "device_name")
    var deviceName: String? = null,
    @Json(name = "create_time")
    var createTimeInSecond: Long = 0,
    @Json(name = "id")
    var deviceId: String? = null,
    @Json(name = "keep_data")
    var keepData: Boolean = false
) : Serializable {
    /**
     * Seconds times 1000, e.g. 90 becomes 90000.
     */
    val createTimeInMills: Long
        get() = createTimeInSecond * 1000
}
