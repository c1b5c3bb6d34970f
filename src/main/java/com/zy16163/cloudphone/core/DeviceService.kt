package com.zy16163.cloudphone.core

import androidx.lifecycle.LiveData
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo

interface DeviceService : BasePlugin.Lifecycle {

    fun refreshDeviceGroup(ignoreTimeFence: Boolean = false)

    /**
     * Both flags default to false, and failures come back inside ApiResult rather than as thrown
     * errors.
     */
    suspend fun getAllGroups(
        forceRefresh: Boolean = false,
        excludeDefault: Boolean = false
    ): ApiResult<List<DeviceGroupInfo>>

    /**
     * Does not suspend and may return null, so callers must check before use.
     */
    fun getCachedGroups(): List<DeviceGroupInfo>?

    fun getGroups(excludeDefault: Boolean): List<DeviceGroupInfo>?

    suspend fun getGroupName(groupId: String): ApiResult<String?>

    suspend fun getGroupExtras(name: String): ApiResult<Map<String, String>?>

    suspend fun getDeviceCount(forceRefresh: Boolean = false): ApiResult<DeviceList>

    val deviceCountLiveData: LiveData<DeviceList>
}
