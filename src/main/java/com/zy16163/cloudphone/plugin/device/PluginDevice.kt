/*
 * Device plugin that, on register, subscribes to account changes, registers a clock state and a
 * group store as services and starts a server clock sync. The sync runs on an IO coroutine and
 * stores its result in a volatile field that later calls return. Image loading is handed to the
 * snapshot service, user switches go to the group store, and release clears the caches of both.
 */
package com.zy16163.cloudphone.plugin.device

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.api.device.data.ServerInfoResponse
import com.zy16163.cloudphone.core.AccountCallback
import com.zy16163.cloudphone.core.AccountProvider
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.BasePlugin
import com.zy16163.cloudphone.core.ClockState
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.DeviceApi2
import com.zy16163.cloudphone.core.DeviceCallback
import com.zy16163.cloudphone.core.DeviceService
import com.zy16163.cloudphone.core.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PluginDevice: BasePlugin(), DeviceCallback, AccountCallback {
    private val clockState: ClockState = ClockState()

    private val groupStore: GroupStoreService = GroupStoreService()
    private val snapshots: DeviceSnapshotService = DeviceSnapshotService()

    /**
     * Local time minus server time in milliseconds, so a positive value means the local clock is
     * ahead. It is written by the IO coroutine and read by callers, hence volatile.
     */
    @Volatile
    private var clockOffset: Long = 0L

    override fun syncClockOffset(sync: Boolean): Long {
        if (sync) {// 以请求前后本地时间的中点估算本地与服务器的时间差
            // The coroutine is not awaited: the method returns the current offset at once, and the
            // new value is only seen by later calls.
            CoroutineScope(Dispatchers.IO).launch {
                val st = System.currentTimeMillis()
                val info = ApiErrorHelper.dataOrNull<ServerInfoResponse>(
                    ServiceLocator.get(DeviceApi::class.java).getServerInfo()
                )
                // If the request fails, the previous offset is kept.
                if (info != null) {
                    val ed = System.currentTimeMillis()
                    val localTick = (ed + st) / 2
                    // The timestamp is scaled by 1000 to match the millisecond ticks. For example,
                    // st 1000, ed 1200 and timestamp 1 give 1100 - 1000 = 100.
                    val serviceTick = info.timestamp * 1000L
                    clockOffset = localTick - serviceTick
                }
            }
        }
        return clockOffset
    }

    override fun loadImage(
        deviceInfo: DeviceInfo,
        imageView: ImageView,
        width: Int,
        height: Int,
        cacheEnabled: Boolean,
        onLoaded: ((Drawable) -> Unit)?,
        onFailed: (() -> Unit)?
    ) {
        snapshots.showSnapshot(deviceInfo, imageView, width, height, cacheEnabled, onLoaded, onFailed)
    }

    override fun onUserSwitched(userId: String) {
        groupStore.onUserChanged(userId)
    }

    override fun release() {
        groupStore.clearCache()
        snapshots.clearCaches()
    }

    override fun register() {
        ServiceLocator.get(AccountProvider::class.java).addCallback(this)

        registerService(DeviceApi2::class.java, clockState)

        registerService(DeviceService::class.java, groupStore)
        ServiceLocator.add(groupStore)

        // This call comes after the services are registered, and its return value is ignored.
        syncClockOffset(true)
    }
}
