/*
 * Event data carrying a device's info and an optional snapshot file, which defaults to null.
 */
package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.api.device.data.DeviceInfo
import java.io.File

data class ShowDeviceDetailEvent(val deviceInfo: DeviceInfo, val deviceSnapshot: File? = null)
