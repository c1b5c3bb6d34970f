package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.api.device.data.DeviceInfo

class RenewDeviceGroup {

    var label: String? = null
    var address: String? = null
    var token: String? = null

    var devices: List<DeviceInfo>? = null
    /**
     * Starts at the default from MobileTypeConstants. The other fields stay null until assigned.
     */
    var sessionId: String = MobileTypeConstants.defaultValue()
}
