/*
 * Service contract for an unread count, listener registration and openService, whose device and
 * category arguments default to null.
 */
package com.zy16163.cloudphone.core

import android.content.Context
import com.zy16163.cloudphone.api.device.data.DeviceInfo

interface ExclusiveService : BaseService {

    fun getUnreadCount(): Int

    fun addListener(listener: ServiceListener)

    fun removeListener(listener: ServiceListener)

    fun openService(
        context: Context,
        deviceInfo: DeviceInfo? = null,
        category: String? = null
    )
}
