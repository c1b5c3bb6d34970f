/*
 * Static helpers, exposed to Java through @JvmStatic, that read one count from a DeviceCounter
 * that may be null.
 */
package com.zy16163.cloudphone.core

/**
 * 读取 [DeviceCounter]，数量未知（null）时按 0 计。
 */
object DeviceCountUtils {
    /** 自己购买的专属云手机数量。 */
    @JvmStatic
    fun getExclusiveCount(counter: DeviceCounter?): Int = counter?.myCount ?: 0

    /** 全部云手机数量，含被授权给自己的设备。 */
    @JvmStatic
    fun getCloudPhoneCount(counter: DeviceCounter?): Int = counter?.totalCount ?: 0

    /**
     * Alias for getCloudPhoneCount, so it counts totalCount, not myCount.
     */
    @JvmStatic
    fun count(counter: DeviceCounter?): Int = getCloudPhoneCount(counter)
}
