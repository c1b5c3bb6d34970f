/*
 * Answers by comparing DeviceInfo2.getDeviceId() with the exact string "MOBILE".
 */
package com.zy16163.cloudphone.core

/** Whether the device is on a mobile (cellular) network now. */
object MobileNetworkState {
    fun isMobileNetwork(): Boolean = DeviceInfo2.getDeviceId() == "MOBILE"
}
