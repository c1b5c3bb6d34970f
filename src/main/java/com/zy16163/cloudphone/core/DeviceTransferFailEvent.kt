package com.zy16163.cloudphone.core

/** 设备转移或授权全部失败。 */
class DeviceTransferFailEvent
