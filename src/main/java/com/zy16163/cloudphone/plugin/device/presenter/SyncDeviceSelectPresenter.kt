/*
 * Drives a paged, refreshable list of the devices in one group, filling the adapter through the
 * base presenter's setItems and appendItems. A refresh fetches the first page, the mobile type
 * catalogue and the group's full ID list at the same time, and the list is filled only when all
 * three succeed. Load more fetches further pages and names each device's mobile type from the
 * catalogue kept by the last refresh, so devices get no type name until a refresh has stored it.
 * The page counter links the two paths.
 */
package com.zy16163.cloudphone.plugin.device.presenter

import androidx.lifecycle.lifecycleScope
import com.zy16163.cloudphone.api.data.RechargeTypeInfo
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.DeviceApi2
import com.zy16163.cloudphone.core.DeviceService
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.StringRes
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.getErrorCode
import com.zy16163.cloudphone.core.getErrorMessage
import com.zy16163.cloudphone.core.getSize
import com.zy16163.cloudphone.core.unwrap
import com.zy16163.cloudphone.plugin.device.adapter.InstallDeviceSelectAdapter
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter
import kotlinx.coroutines.async

class SyncDeviceSelectPresenter(adapter: InstallDeviceSelectAdapter) :
    RefreshLoadListDataPresenter<DeviceInfo>(adapter) {

    private var pageSize = 20

    /**
     * Index of the last page shown. Refresh sets it back to 0 and each successful load more
     * advances it, so a failed load more asks for the same page again.
     */
    private var page = 0

    /**
     * Holds every device ID in the current group, not only the loaded pages. It is replaced only
     * when the ID request succeeds, so a failed request keeps the old IDs.
     */
    val deviceIds = mutableListOf<String>()

    private var groupId: String = DeviceGroupInfo.allGroupId

    /**
     * Stays null until a refresh gets the types, and becomes null again when a refresh fails to
     * get them.
     */
    private var mobileTypeList: List<RechargeTypeInfo>? = null

    override fun areContentsTheSame(oldItem: DeviceInfo?, newItem: DeviceInfo?): Boolean {
        return oldItem?.id == newItem?.id
    }

    override fun areItemsTheSame(oldItem: DeviceInfo?, newItem: DeviceInfo?): Boolean {
        return (oldItem?.id == newItem?.id && oldItem?.mobileTypeName == newItem?.mobileTypeName && oldItem?.name == newItem?.name && oldItem?.expireTime == newItem?.expireTime)
    }

    /**
     * Only stores the group. The list changes when refresh or loadMore runs next.
     */
    fun updateGroupId(id: String) {
        groupId = id
    }

    override fun refresh() {
        super.refresh()
        lifecycleOwner?.lifecycleScope?.launchWhenCreated {
            startRefresh()

            // the three requests run in parallel and are awaited in order
            val deferredDeviceResponse = async {
                ServiceLocator.getService("device", DeviceApi2::class.java).getDevices(0, pageSize, groupId = groupId)
            }
            val deferredMobileTypeResponse = async {
                ServiceLocator.getService(DeviceApi::class.java).getMobileTypes()
            }

            val deferredDevicIds = async {
                ServiceLocator.getService("device", DeviceApi2::class.java).getDeviceIds(groupId = groupId)
            }

            // Each failed request unwraps to null, which the checks below rely on.
            val deviceResponse = deferredDeviceResponse.await().unwrap()
            val mobileTypeResponse = deferredMobileTypeResponse.await().unwrap()
            val newDeviceIds = deferredDevicIds.await().unwrap()
            var hasNoMoreData = true
            // When any of the three requests fails, the toast shows and the list below is replaced
            // with an empty one.
            if (deviceResponse == null || mobileTypeResponse == null || newDeviceIds == null) {
                ToastUtils.showToast(StringRes.dataLoadFailed)
            }

            mobileTypeList = mobileTypeResponse?.data

            newDeviceIds?.let {
                deviceIds.clear()
                deviceIds.addAll(it)
            }

            val items = mutableListOf<DeviceInfo>()
            if (deviceResponse != null && mobileTypeResponse != null && newDeviceIds != null) {
                // For example, a total of 45 with 20 devices returned means more pages remain, so
                // refreshFinished gets true.
                if (deviceResponse.total > deviceResponse.devices.getSize()) {
                    hasNoMoreData = false
                }
                // Each device's type name comes from the catalogue entry whose id matches its
                // payRechargeTypeId, or null if none matches.
                deviceResponse.devices?.forEach { deviceInfo ->
                    deviceInfo.mobileTypeName = mobileTypeList?.firstOrNull { mobileTypeInfo ->
                        mobileTypeInfo.id == deviceInfo.payRechargeTypeId
                    }?.name
                    items.add(deviceInfo)
                }
            }
            page = 0
            setItems(items)
            refreshFinished(!hasNoMoreData)
        }
    }

    override fun loadMore() {
        super.loadMore()
        lifecycleOwner?.lifecycleScope?.launchWhenCreated {
            startLoadMore()
            val deviceDataInfoResponse =
                ServiceLocator.getService("device", DeviceApi2::class.java).getDevices(page + 1, pageSize, groupId = groupId)
            // Both failure kinds report the code and message to the base presenter and show the
            // message, leaving page unchanged.
            when (deviceDataInfoResponse) {
                is ApiResult.Failure -> {
                    loadMoreFailed(deviceDataInfoResponse.code, deviceDataInfoResponse.message)
                    ToastUtils.showToastText(deviceDataInfoResponse.message)
                }

                is ApiResult.ErrorResult -> {
                    val code = deviceDataInfoResponse.getErrorCode()
                    val message = deviceDataInfoResponse.getErrorMessage()
                    loadMoreFailed(code, message)
                    ToastUtils.showToastText(message)
                }

                is ApiResult.Success -> {
                    val data = deviceDataInfoResponse.data
                    val deviceList = data.devices
                    // itemsSize is read before the append. For example, a total of 50 with 20
                    // shown and 20 new gives 50 > 40, so this is false and loadMoreFinished gets
                    // true. An empty page always ends paging.
                    val isHaveMoreData = deviceList.getSize() == 0 || (data.total <= itemsSize + deviceList.getSize())
                    val items = mutableListOf<DeviceInfo>()
                    deviceList?.forEach { deviceInfo ->
                        deviceInfo.mobileTypeName = mobileTypeList?.firstOrNull { mobileTypeInfo ->
                            mobileTypeInfo.id == deviceInfo.payRechargeTypeId
                        }?.name
                        items.add(deviceInfo)
                    }

                    appendItems(items)
                    page++

                    loadMoreFinished(
                        !isHaveMoreData
                    )
                }
            }
        }
    }
}
