package com.zy16163.cloudphone.core

/** 设备转移或授权提交成功。 */
class DeviceTransferSuccessEvent
