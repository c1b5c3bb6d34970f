/*
 * Keeps an in-memory list of device groups and the device counts derived from it, fetching from
 * the device API only when forced or when the last successful sync is over a minute old. Every
 * refresh path (LiveData activation, connection, account switch, server pushes, getDeviceCount,
 * getAllGroups) goes through refreshGroupsInternal. That method either returns a copy of the cache
 * or fetches, publishes counts to the LiveData and hands the new list to updateCache. updateCache,
 * createGroup and deleteGroup post GroupsChangedEvent when they change the cache. start must run
 * before the push handlers receive anything.
 */
package com.zy16163.cloudphone.plugin.device

import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.api.device.data.DeviceGroupList
import com.zy16163.cloudphone.api.push.data.response.ResponseDeviceExpired
import com.zy16163.cloudphone.api.push.data.response.ResponseDeviceGroupChanged
import com.zy16163.cloudphone.api.push.data.response.ResponseNewDevices
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.DeviceCounter
import com.zy16163.cloudphone.core.DeviceService
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.GroupsChangedEvent
import com.zy16163.cloudphone.core.Logger2
import androidx.lifecycle.MutableLiveData as MutableValueLiveData
import com.zy16163.cloudphone.core.NetworkCallback
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.getData
import com.zy16163.cloudphone.core.isSuccess
import com.zy16163.cloudphone.core.getSize
import com.zy16163.cloudphone.utils.HoldAndFireTask

import java.util.ArrayList
import java.util.Collections

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

internal class GroupStoreService : DeviceService, NetworkCallback {
    private val TAG = "GroupStoreService"
    /**
     * Sixty thousand milliseconds; a cache older than this is fetched again on the next non-forced
     * call.
     */
    private val refreshIntervalMs = 1000 * 60L
    /**
     * Zero makes the first call fetch, because the current time minus zero exceeds the interval;
     * clearCache resets it to zero for the same effect.
     */
    private var lastGroupSyncTime: Long = 0
    private val groupCached: MutableList<DeviceGroupInfo> = Collections.synchronizedList(mutableListOf())
    private val deviceCountData = object : MutableValueLiveData<DeviceCounter>() {
        // 有观察者时刷新设备数量
        override fun onActive() {
            // Non-forced, so an observer arriving within a minute of the last sync gets no network
            // call and no new value.
            refreshDeviceGroup(false)
        }
    }
    override fun getDeviceCountLiveData(): MutableValueLiveData<DeviceCounter> {
        return deviceCountData
    }

    override fun getDefaultGroups(): List<DeviceGroupInfo> {
        return with(DeviceGroupInfo) {
            listOf(
                allGroup,
                noGroup,
                authorizedGroup
            )
        }
    }

    // 处理更新设备数量的时效性，需要1分钟刷新一次，超过1分钟需要刷新一次
    private suspend fun refreshGroupsInternal(forceRefresh: Boolean): ApiResult<List<DeviceGroupInfo>> {
        // Example: lastGroupSyncTime 100000 and now 159000 give 59000, not above 60000, so the
        // cache is used; at now 160001 the API is called.
        val needRefresh = forceRefresh || System.currentTimeMillis() - lastGroupSyncTime > refreshIntervalMs
        Logger2.log(
            TAG,
            "get all groups, forceRefresh = $forceRefresh lastGroupSyncTime = $lastGroupSyncTime, needRefresh = $needRefresh"
        )
        return if (!needRefresh) {
            // 不需要重新刷新，则获取缓存
            return ApiResult.Success(ArrayList(groupCached))
        } else {
            // 更新缓存
            val deviceApi = ServiceLocator.get<DeviceApi>()
            val groupResponse = deviceApi.getGroupList()
            if (groupResponse.isSuccess) {
                val result = mutableListOf<DeviceGroupInfo>()
                groupResponse.getData<DeviceGroupList>()?.let {
                    // 更新数据
                    val authorizedCount = it.groups?.firstOrNull { group -> group.isAuthorizedGroup() }?.devicesCount ?: 0
                    deviceCountData.setValue(DeviceCounter(it.myDevicesCount, it.myDevicesCount + authorizedCount))

                    // 获取分组
                    result.add(DeviceGroupInfo.allGroup.apply {
                        devicesCount = it.myDevicesCount
                    })
                    // Server groups follow the all-group entry; if the response carries no data
                    // the result is empty and the cache becomes empty.
                    result.addAll(it.groups ?: emptyList())
                }
                // 设置标志
                updateCache(result, true)
                // 返回结果
                return ApiResult.Success(result)
            } else {
                // 更新数据
                deviceCountData.setValue(
                    DeviceCounter(
                        deviceCountData.getValue()?.myCount ?: 0,
                        deviceCountData.getValue()?.totalCount ?: 0
                    )
                )

                // 处理错误
                updateCache(getDefaultGroups(), false)
                return groupResponse as ApiResult<List<DeviceGroupInfo>>
            }
        }
    }

    override fun refreshDeviceGroup(forceRefresh: Boolean) {
        // The result is discarded; callers see the outcome only through the LiveData and
        // GroupsChangedEvent.
        CoroutineScope(Dispatchers.Main).launch {
            refreshGroupsInternal(forceRefresh)
        }
    }

    override suspend fun getDeviceCount(forceRefresh: Boolean): ApiResult<DeviceCounter> {
        val result = refreshGroupsInternal(forceRefresh)
        if (result.isSuccess) {
            // Reads the count the refresh just published; on a cache hit this is the last
            // published value, or zeros if none was set.
            return ApiResult.Success(deviceCountData.getValue() ?: DeviceCounter(0, 0))
        } else {
            return result as ApiResult<DeviceCounter>
        }
    }

    override suspend fun getAllGroups(forceRefresh: Boolean, excludeDefault: Boolean): ApiResult<List<DeviceGroupInfo>> {
        val result = refreshGroupsInternal(forceRefresh)
        if (result.isSuccess) {
            val list = mutableListOf<DeviceGroupInfo>()
            // Builds from the cache, which the refresh has just updated, rather than from the
            // returned list.
            groupCached.forEach { group ->
                if (excludeDefault && group.isDefaultGroup()) {
                    // ignore
                } else {
                    list.add(group)
                }
            }
            return ApiResult.Success(list)
        } else {
            return result
        }
    }

    override fun getAllCachedGroups(excludeDefault: Boolean): List<DeviceGroupInfo> {
        // Works only on the cache and never calls the network.
        return mutableListOf<DeviceGroupInfo>().also {
            it.addAll(groupCached)
            if (excludeDefault) {
                it.removeAll { group -> group.isDefaultGroup() }
            }
        }
    }

    private fun updateCache(newData: List<DeviceGroupInfo>, updateTime: Boolean) {
        var changed = false
        if (newData.getSize() != groupCached.size) {
            changed = true
        } else {
            groupCached.indices.forEach { index ->
                val old = groupCached[index]
                val new = newData[index]
                // With equal sizes, groups are compared position by position on id, name and
                // count, so a reordering counts as a change.
                if (new.id != old.id || new.name != old.name || new.devicesCount != old.devicesCount) {
                    changed = true
                }
            }
        }

        if (changed) {
            groupCached.clear()
            groupCached.addAll(newData)
            // Subscribers are told only when something differed.
            EventBus.getDefault().post(GroupsChangedEvent())
        }

        // The sync time is stamped even when the fetched list matched the cache.
        if (updateTime) {
            lastGroupSyncTime = System.currentTimeMillis()
        }
    }

    fun clearCache() {
        // After this, the next read fetches because the sync time is zero.
        deviceCountData.setValue(null)
        groupCached.clear()
        lastGroupSyncTime = 0
    }

    override fun onDisconnected() {
        super.onDisconnected()
    }

    override fun onNetworkChanged() {
        super.onNetworkChanged()
    }

    override fun onRefresh() {
        super.onRefresh()
    }

    override fun onConnected() {
        super.onConnected()
        // A non-forced refresh, so it fetches only when the cache is over a minute old.
        refreshDeviceGroup(false)
    }

    override suspend fun createGroup(name: String): ApiResult<Map<String, String>> {
        val deviceApi = ServiceLocator.get<DeviceApi>()
        val groupResponse = deviceApi.createGroup(mapOf("name" to name))
        if (groupResponse.isSuccess) {
            // The new group is appended locally with a count of zero instead of refetching; its id
            // comes from the response's "id" key.
            groupCached.add(DeviceGroupInfo().apply {
                this.name = name
                this.id = groupResponse.getData<Map<String, String>>()?.get("id") ?: ""
                this.devicesCount = 0
            })
            EventBus.getDefault().post(GroupsChangedEvent())
        }
        return groupResponse
    }

    override suspend fun deleteGroup(groupId: String): ApiResult<String> {
        val deviceApi = ServiceLocator.get<DeviceApi>()
        val data = deviceApi.deleteGroup(groupId)
        if (data.isSuccess) {
            // Only the first cached group with this id is removed; if none is cached, no event is
            // posted.
            val group = groupCached.firstOrNull { it.id == groupId }
            if (group != null) {
                groupCached.remove(group)
                EventBus.getDefault().post(GroupsChangedEvent())
            }
        }
        return data
    }

    override fun start() {
        super.start()
        // Registering here lets the @Subscribe handlers below receive server pushes.
        EventBus.getDefault().register(this)
    }

    fun onUserChanged(userId: String) {
        // 账号切换后，主动刷新
        refreshDeviceGroup(true)
    }

    /**
     * Runs a forced refresh; each push handler posts it with a 500 ms delay.
     */
    private val refreshTask = HoldAndFireTask(null) {
        refreshDeviceGroup(true)
    }

    /**
     * Priority 999 with MAIN delivery means these handlers run on the main thread, ahead of any
     * lower-priority subscribers to the same events.
     */
    @Subscribe(priority = 999, threadMode = ThreadMode.MAIN)
    fun onNewDevices(event: ResponseNewDevices) {
        Logger2.log(TAG, "on new devices, need refresh")
        // 服务器主动推送新设备，0.5s后刷新下分组
        refreshTask.postDelayed(500)
    }

    @Subscribe(priority = 999, threadMode = ThreadMode.MAIN)
    fun onDeviceExpired(event: ResponseDeviceExpired) {
        Logger2.log(TAG, "device ${event.deviceIds} expired")
        refreshTask.postDelayed(500)
    }

    // 服务端分组变化
    @Subscribe(priority = 999, threadMode = ThreadMode.MAIN)
    fun onDeviceGroupChanged(event: ResponseDeviceGroupChanged) {
        Logger2.log(TAG, "server group changed")
        refreshTask.postDelayed(500)
    }
}
