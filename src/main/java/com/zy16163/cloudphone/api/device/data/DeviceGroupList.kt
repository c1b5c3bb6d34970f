package com.zy16163.cloudphone.api.device.data

import com.zy16163.cloudphone.core.JsonField
import com.zy16163.cloudphone.core.JsonModel
import java.io.Serializable

@JsonModel(generateAdapter = true)
class DeviceGroupList : Serializable {
    @JsonField(name = "groups") var groups: List<DeviceGroupInfo>? = null
    @JsonField(name = "my_devices_count") var myDevicesCount = 0
}
