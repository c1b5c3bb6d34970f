/*
 * Pairs a device's info with a map from activity hash codes to error-shown flags.
 */
package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.api.device.data.DeviceInfo

class DeviceErrorState(
    val deviceInfo: DeviceInfo,
    val activityHashToErrorShownState: Map<Int, Boolean>
)
