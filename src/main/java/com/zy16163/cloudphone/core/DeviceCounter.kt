package com.zy16163.cloudphone.core

/**
 * 设备数量：自己的设备（myCount）与含被授权设备在内的全部云手机（totalCount）。
 */
data class DeviceCounter(val myCount: Int, val totalCount: Int)
