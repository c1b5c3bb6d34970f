/*
 * Lets other code ask the device plugin for the local-versus-server clock offset, or have a device
 * snapshot drawn into an ImageView with optional result callbacks.
 */
package com.zy16163.cloudphone.core

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.zy16163.cloudphone.api.device.data.DeviceInfo

/**
 * 设备插件对外的能力：本地与服务器的时间差、设备快照加载。
 */
interface DeviceCallback {
    /** 本地时间减服务器时间（毫秒）；[sync] 为 true 时另在后台重新校准。 */
    fun syncClockOffset(sync: Boolean): Long

    /**
     * onLoaded receives the drawable and onFailed runs when loading fails; either may be null.
     */
    fun loadImage(
        deviceInfo: DeviceInfo,
        imageView: ImageView,
        width: Int,
        height: Int,
        cacheEnabled: Boolean,
        onLoaded: ((Drawable) -> Unit)?,
        onFailed: (() -> Unit)?
    )
}
