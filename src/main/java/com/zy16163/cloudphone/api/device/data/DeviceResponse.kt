/*
 * Holds a list of device records and a total count, filled from the keys "devices" and "total".
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class DeviceResponse: Serializable {
    @Json(name = "devices")
    var devices: List<DeviceInfo>? = null

    @Json(name = "total")
    var total: Int = 0
}
