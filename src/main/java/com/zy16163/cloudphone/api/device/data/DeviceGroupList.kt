/*
 * Binds a JSON groups array of DeviceGroupInfo, null until set, and my_devices_count, which
 * defaults to zero.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.Json as JsonField
import com.squareup.moshi.JsonClass as JsonModel
import java.io.Serializable

@JsonModel(generateAdapter = true)
class DeviceGroupList : Serializable {
    @JsonField(name = "groups") var groups: List<DeviceGroupInfo>? = null
    @JsonField(name = "my_devices_count") var myDevicesCount = 0
}
