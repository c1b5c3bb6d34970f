package com.zy16163.cloudphone.core

/** 已请求重启这些设备。 */
data class DevicesRebootEvent(val deviceIds: List<String>)
