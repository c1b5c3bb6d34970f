/*
 * Contract for device groups and device counts. Suspending calls take refresh flags and return
 * ApiResult, while getDefaultGroups and getAllCachedGroups answer at once, and the cached list may
 * be null. Counts can also be observed through LiveData, and implementations follow the BasePlugin
 * lifecycle.
 */
package com.zy16163.cloudphone.core

import androidx.lifecycle.LiveData
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo

interface DeviceService : BasePlugin.Lifecycle {

    fun refreshDeviceGroup(ignoreTimeFence: Boolean = false)

    suspend fun getAllGroups(
        forceRefresh: Boolean = false,
        excludeDefault: Boolean = false
    ): ApiResult<List<DeviceGroupInfo>>

    /**
     * Does not suspend; the built-in groups (all, ungrouped, authorized).
     */
    fun getDefaultGroups(): List<DeviceGroupInfo>

    fun getAllCachedGroups(excludeDefault: Boolean): List<DeviceGroupInfo>?

    suspend fun deleteGroup(groupId: String): ApiResult<String>

    suspend fun createGroup(name: String): ApiResult<Map<String, String>>

    suspend fun getDeviceCount(forceRefresh: Boolean = false): ApiResult<DeviceCounter>

    fun getDeviceCountLiveData(): LiveData<DeviceCounter>
}
