/*
 * A mutable holder for a named device group with an image URL and a pay type id. mobileType starts
 * at MobileTypeConstants.defaultValue().
 */
package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.api.device.data.DeviceInfo

class RenewDeviceGroup {

    var name: String? = null
    var resourceImageUrl: String? = null
    var payRechargeTypeId: String? = null

    var devices: List<DeviceInfo>? = null
    var mobileType: String = MobileTypeConstants.defaultValue()
}
