/*
 * Mutable holder that pairs a region string, empty by default, with an optional list of device
 * ids.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RegionDeviceIdInfo {
    @Json(name = "region")
    var region: String = ""

    @Json(name = "device_ids")
    var deviceIds: List<String>? = null
}
