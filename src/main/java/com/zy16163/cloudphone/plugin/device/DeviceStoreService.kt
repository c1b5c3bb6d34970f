/*
 * Serves device data by sending each query to a DeviceApi instance created through ServiceLocator,
 * and keeps a cached device total in a MutableLiveData. refreshDeviceTotal runs getDeviceTotal in
 * the background. getDeviceTotal skips the network call when the last successful sync is no more
 * than ten seconds old, unless a refresh is forced. Refreshes start when the LiveData gains an
 * active observer, on login or user change, and on push events for expired or new devices. Those
 * push events only arrive after initialize registers the service with EventHub. resetDeviceTotal
 * clears the shared state: the cached value and lastCountSyncTime.
 */
package com.zy16163.cloudphone.plugin.device

import com.zy16163.cloudphone.aa.gx
import androidx.lifecycle.MutableLiveData as l41
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.api.device.data.DeviceResponse
import com.zy16163.cloudphone.api.device.data.RegionDeviceIdInfo
import com.zy16163.cloudphone.api.device.data.RegionGatewayInfo
import com.zy16163.cloudphone.api.push.data.response.ResponseDeviceExpired
import com.zy16163.cloudphone.api.push.data.response.ResponseNewDevices
import com.zy16163.cloudphone.common.AccountListener
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.common.DeviceApi
import com.zy16163.cloudphone.common.EventHub
import com.zy16163.cloudphone.common.IDeviceStoreService
import com.zy16163.cloudphone.core.Logger2
import android.text.format.DateUtils.SECOND_IN_MILLIS
import com.zy16163.cloudphone.common.dataOrNull
import com.zy16163.cloudphone.common.isSuccess
import com.zy16163.cloudphone.utils.HoldAndFireTask
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DeviceStoreService : IDeviceStoreService, AccountListener {
    private val TAG = "DeviceStoreService"

    /**
     * Time of the last successful total fetch. Because it starts at 0, the first getDeviceTotal
     * call always goes to the network.
     */
    private var lastCountSyncTime: Long = 0L

    // Minimum time between two total refreshes unless a refresh is forced
    private val countSyncInterval = 10 * SECOND_IN_MILLIS

    /**
     * Cached total. onActive runs when an observer becomes active, and it starts a non-forced
     * refresh, so repeated subscriptions within ten seconds reuse the cached value.
     */
    private val deviceTotal: l41<Int> = object : l41<Int>() {
        override fun onActive() {
            this@DeviceStoreService.refreshDeviceTotal(false)
            return
        }
    }
    /**
     * Both push handlers fire this task, and it runs refreshAfterDevicesChanged, which forces a
     * total refresh.
     */
    private val refreshTask: HoldAndFireTask = HoldAndFireTask(null) { this.refreshAfterDevicesChanged() }

    /**
     * A non-forced refresh here still fetches if the timestamp was cleared by resetDeviceTotal or
     * is older than ten seconds.
     */
    override fun onLogin() {
        super<AccountListener>.onLogin()
        this.refreshDeviceTotal(forceRefresh = false)
        return
    }

    override suspend fun getDeviceList(
        page: Int,
        pageSize: Int,
        mobileType: String?,
        groupId: String?
    ): ApiResult<DeviceResponse> {
        // The "all" group is sent as no group filter
        return ServiceLocator.create(DeviceApi::class.java).getDevices(
                page,
                pageSize,
                mobileType = mobileType,
                groupId = if (groupId == DeviceGroupInfo.getAllGroupId()) null else groupId
            )
    }

    /**
     * Requests ids from page 0 with only the group filter applied.
     */
    override suspend fun getDeviceIds(groupId: String?): ApiResult<List<String>> {
        return ServiceLocator.create(DeviceApi::class.java).getDeviceIds(
                0,
                groupId = if (groupId == DeviceGroupInfo.getAllGroupId()) null else groupId
            )
    }

    /**
     * Requests page 0 with page size 1. getDeviceTotal uses this to read the total without loading
     * the full list.
     */
    override suspend fun getFirstDevice(pageTag: Int, mobileType: String?, groupId: String?): ApiResult<DeviceResponse> {
        return ServiceLocator.create(DeviceApi::class.java).getDevices(
                0,
                1,
                pageTag,
                mobileType,
                groupId = if (groupId == DeviceGroupInfo.getAllGroupId()) null else groupId
            )
    }

    /**
     * Passes only page 0 and pageTag 0, with no size or filters.
     */
    override suspend fun getAllDevices(): ApiResult<DeviceResponse> {
        return ServiceLocator.create(DeviceApi::class.java).getDevices(
                0,
                pageTag = 0
            )
    }

    override suspend fun getDevicePage(
        page: Int,
        pageSize: Int,
        pageTag: Int,
        mobileType: String?,
        groupId: String?,
        packageName: String?
    ): ApiResult<DeviceResponse> {
        return ServiceLocator.create(DeviceApi::class.java).getDevices(
                page,
                pageSize,
                pageTag,
                mobileType,
                groupId = if (groupId == DeviceGroupInfo.getAllGroupId()) null else groupId,
                packageName = packageName
            )
    }

    /**
     * Like getDeviceIds, but this uses queryDeviceIds and can also filter by mobile type, transfer
     * state and package.
     */
    override suspend fun getFilteredDeviceIds(
        mobileType: String?,
        groupId: String?,
        filterDeviceTransfer: Boolean,
        packageName: String?
    ): ApiResult<List<String>> {
        return ServiceLocator.create(DeviceApi::class.java).queryDeviceIds(
                0,
                mobileType = mobileType,
                groupId = if (groupId == DeviceGroupInfo.getAllGroupId()) null else groupId,
                filterDeviceTransfer = filterDeviceTransfer,
                packageName = packageName
            )
    }

    /**
     * Sends the ids as one comma-separated string, for example ["a","b"] becomes "a,b".
     */
    override suspend fun getDevicesByIds(deviceIds: List<String>): ApiResult<DeviceResponse> {
        return ServiceLocator.create(DeviceApi::class.java).getDevices(
                0,
                deviceIds = deviceIds.joinToString(",")
            )
    }

    override suspend fun getRegionDeviceIds(deviceIds: String): ApiResult<List<RegionDeviceIdInfo>> {
        return ServiceLocator.create(DeviceApi::class.java).getRegionDeviceIds(deviceIds)
    }

    override suspend fun getDevicesByTag(
        pageTag: Int,
        mobileType: String?,
        groupId: String?,
        filterDeviceTransfer: Boolean
    ): ApiResult<DeviceResponse> {
        return ServiceLocator.create(DeviceApi::class.java).getDevices(
                0,
                pageTag = pageTag,
                mobileType = mobileType,
                groupId = if (groupId == DeviceGroupInfo.getAllGroupId()) null else groupId,
                filterDeviceTransfer = filterDeviceTransfer
            )
    }

    override suspend fun getRegionGateways(): ApiResult<List<RegionGatewayInfo>> {
        return ServiceLocator.create(DeviceApi::class.java).getRegionGateways()
    }

    override fun getDeviceTotalData(): l41<Int> {
        return this.deviceTotal
    }

    /**
     * Worked example: with lastCountSyncTime 5000 and a current time of 12000, the 7000 ms gap is
     * not above 10000, so the cached value is returned without a request.
     */
    override suspend fun getDeviceTotal(forceRefresh: Boolean): ApiResult<Int> {
        val needRefresh: Boolean = if (forceRefresh || System.currentTimeMillis() - this.lastCountSyncTime > this.countSyncInterval)
            true
        else
            false
        Logger2.log(
            this.TAG,
            "get device total, forceRefresh = "
                    + forceRefresh
                    + ", lastCountSyncTime = "
                    + this.lastCountSyncTime
                    + " , needRefresh = "
                    + needRefresh
        )
        if (!needRefresh) {
            // A cache that has never been posted yields 0 instead of null.
            return ApiResult.Success(this.deviceTotal.value ?: 0)
        }
        val result: ApiResult<DeviceResponse> = this.getFirstDevice()
        val total: Int = (dataOrNull(result) as DeviceResponse?)?.total ?: 0
        // On failure the failed result is returned as-is and lastCountSyncTime stays unchanged, so
        // the next call tries again.
        if (!isSuccess(result)) {
            return result as ApiResult<Int>
        }
        val old: Int? = this.deviceTotal.value
        // Posts only when the value is unset or differs, which avoids notifying observers with the
        // same number.
        if (old == null || old != total) {
            // postValue allows this to run off the main thread, because refreshDeviceTotal
            // launches it on a background coroutine.
            this.deviceTotal.postValue(total)
        }
        this.lastCountSyncTime = System.currentTimeMillis()
        return ApiResult.Success((dataOrNull(result) as DeviceResponse?)?.total ?: 0)
    }

    /**
     * Zeroing the timestamp makes the next non-forced getDeviceTotal fetch right away.
     */
    fun resetDeviceTotal() {
        this.deviceTotal.postValue(0)
        this.lastCountSyncTime = 0L
        return
    }

    fun onUserChanged(userId: String) {
        this.refreshDeviceTotal(forceRefresh = false)
        return
    }

    /**
     * Fire-and-forget: the returned ApiResult is discarded, and callers see the new total only
     * through the LiveData.
     */
    override fun refreshDeviceTotal(forceRefresh: Boolean) {
        // GlobalScope ties the job to no lifecycle, so it runs even if the caller goes away.
        GlobalScope.launch(gx.c()) {
            this@DeviceStoreService.getDeviceTotal(forceRefresh)
        }
    }

    override fun initialize() {
        super<IDeviceStoreService>.initialize()
        // Registration is required for the two @Subscribe handlers below to receive push events.
        EventHub.getInstance().register(this)
        return
    }

    /**
     * Runs on the main thread with priority 999, so among EventHub subscribers of equal or lower
     * priority it is delivered first.
     */
    @Subscribe(priority = 999, threadMode = ThreadMode.MAIN)
    fun onDeviceExpired(event: ResponseDeviceExpired) {
        Logger2.log(this.TAG, "device " + event.deviceIds + " expired")
        // The argument 500 is passed to the same task that onNewDevices fires.
        this.refreshTask.fire(500L)
        return
    }

    @Subscribe(priority = 999, threadMode = ThreadMode.MAIN)
    fun onNewDevices(event: ResponseNewDevices) {
        Logger2.log(this.TAG, "on new devices, need refresh")
        this.refreshTask.fire(500L)
        return
    }

    private fun refreshAfterDevicesChanged() {
        // Forced, so the ten-second throttle is bypassed after devices expire or are added.
        this.refreshDeviceTotal(true)
        return
    }
}
