package com.zy16163.cloudphone.core

/** 已请求把这些设备恢复出厂。 */
data class DevicesRestoreEvent(val deviceIds: List<String>)
