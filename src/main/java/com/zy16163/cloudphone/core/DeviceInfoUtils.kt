/*
 * Treats a null DeviceInfo as not accredited; otherwise it returns isAccreditedDevice.
 */
package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.api.device.data.DeviceInfo

val DeviceInfo?.isAccredited: Boolean
    get() {
        if (this == null) {
            return false
        } else {
            return isAccreditedDevice
        }
    }
