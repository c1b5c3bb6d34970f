package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.api.device.data.DeviceDetailInfo

/** 串流页切换到另一台设备后发出，设备详情页随之改显这台设备。 */
data class DeviceDetailEvent(val device: DeviceDetailInfo)
