/*
 * Records the outcome of each device's snapshot by device id in two sets, cleared on each list
 * load. A device is in at most one set at a time, and devices without an id are ignored.
 */
package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.api.device.data.DeviceInfo

/**
 * 云机截图加载情况：一轮列表中截图加载失败的云机达到 [FAIL_THRESHOLD] 台且没有一台成功时，认为截图服务出了问题。
 */
object Analytics2 {
    private const val FAIL_THRESHOLD = 3
    private val loaded = HashSet<String>()
    private val failed = HashSet<String>()

    /** 列表重新加载：开始新一轮统计。 */
    @Synchronized
    fun onDeviceListLoaded() {
        loaded.clear()
        failed.clear()
    }

    @Synchronized
    fun onSnapshotLoaded(device: DeviceInfo) {
        val id = device.id ?: return
        // The latest outcome wins: a retry that succeeds moves the id from failed to loaded.
        failed.remove(id)
        loaded.add(id)
    }

    @Synchronized
    fun onSnapshotFailed(device: DeviceInfo) {
        val id = device.id ?: return
        loaded.remove(id)
        failed.add(id)
    }

    @Synchronized
    fun onDeviceExpired(device: DeviceInfo) {
        val id = device.id ?: return
        // An expired device counts toward neither side.
        loaded.remove(id)
        failed.remove(id)
    }

    @Synchronized
    fun isSnapshotServiceError(): Boolean = loaded.isEmpty() && failed.size >= FAIL_THRESHOLD
}
