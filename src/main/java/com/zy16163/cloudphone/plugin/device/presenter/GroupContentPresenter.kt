/*
 * Pages through the devices of one group for a refreshable list and labels each device with the
 * name of its recharge type. refresh fetches the first page and the recharge type list at the same
 * time, stores the types and replaces the list. loadMore fetches the next page and appends it,
 * reusing the stored types. The page counter and rechargeTypes are shared between the two methods,
 * so labels are only filled in after a refresh has loaded the types. Both methods run in the
 * lifecycle scope once the owner is started, and both end early after reporting an error.
 */
package com.zy16163.cloudphone.plugin.device.presenter

import androidx.lifecycle.lifecycleScope
import com.zy16163.cloudphone.api.data.RechargeTypeInfo
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.requireData
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.DeviceApi2
import com.zy16163.cloudphone.core.HeaderFooterRecyclerAdapter
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.dataOrNull
import com.zy16163.cloudphone.core.getSize
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter
import kotlinx.coroutines.async
import com.zy16163.cloudphone.core.data

class GroupContentPresenter(
    adapter: HeaderFooterRecyclerAdapter<*, DeviceInfo>,
    private val groupId: String
) :
    RefreshLoadListDataPresenter<DeviceInfo>(adapter) {
    override fun areItemsTheSame(oldItem: DeviceInfo?, newItem: DeviceInfo?): Boolean {
        return oldItem?.id == newItem?.id
    }

    override fun areContentsTheSame(oldItem: DeviceInfo?, newItem: DeviceInfo?): Boolean {
        return oldItem == newItem
    }

    /**
     * Written only by refresh; while it is null, every device gets a null mobileTypeName.
     */
    private var rechargeTypes: List<RechargeTypeInfo>? = null
    private val pageSize = 20
    private var page = 0 //本次请求的页数，初始值为0
    override fun loadMore() {
        super.loadMore()
        lifecycleOwner?.lifecycleScope?.launchWhenStarted {
            startLoadMore()
            val deviceService = ServiceLocator.getService("device", DeviceApi2::class.java)
            val deviceResponse =
                deviceService.getDevices(page + 1, pageSize, groupId = groupId)
                    .apply {
                        ApiErrorHelper.handleError(this) { code, msg ->
                            loadMoreFailed(code, msg)
                            ToastUtils.showToastText(msg)
                            return@launchWhenStarted
                        }
                    }.requireData
            // Loading is finished when the server total is covered by the loaded items plus this
            // page. For example, with a total of 45, 20 items loaded and 20 returned, 45 <= 40 is
            // false, so more can load. The next page of 5 gives 45 <= 45, and loading stops.
            val finished = deviceResponse.total <= deviceResponse.devices.getSize() + itemsSize
            val items = ArrayList<DeviceInfo>()
            deviceResponse.devices?.forEach { deviceInfo ->
                deviceInfo.mobileTypeName =
                    rechargeTypes?.find { it.id == deviceInfo.payRechargeTypeId }?.name
                items.add(deviceInfo)
            }
            // The counter only advances after a successful page, so a failed call asks for the
            // same page again next time.
            page += 1
            appendItems(items)
            // The argument says whether more pages remain, which is the reverse of finished.
            loadMoreFinished(!finished)
        }
    }

    override fun refresh() {
        super.refresh()
        lifecycleOwner?.lifecycleScope?.launchWhenStarted {
            startRefresh()
            // Both requests start before either one is awaited, so they run concurrently. The
            // device list is requested as page 0 with the same page size.
            val deviceResponseDeferred = async {
                val deviceService = ServiceLocator.getService("device", DeviceApi2::class.java)
                return@async deviceService.getDevices(0, pageSize, groupId = groupId)
            }
            val mobileTypeResponseDeferred = async {
                val deviceService: DeviceApi =
                    ServiceLocator.get(DeviceApi::class.java)
                return@async deviceService.getMobileTypeList()
            }
            val deviceResult = deviceResponseDeferred.await()
            val deviceTypeResult = mobileTypeResponseDeferred.await()
            val deviceResponse = deviceResult.dataOrNull()
            val deviceTypeResponse = deviceTypeResult.dataOrNull()
            // Each error handler returns from the coroutine, so a device error is reported first,
            // and the type error is only checked when the devices loaded.
            if (deviceResponse == null) {
                ApiErrorHelper.handleError(deviceResult) { code, msg ->
                    refreshFailed(code, msg)
                    ToastUtils.showToastText(msg)
                    return@launchWhenStarted
                }
            }
            if (deviceTypeResponse == null) {
                ApiErrorHelper.handleError(deviceTypeResult) { code, msg ->
                    refreshFailed(code, msg)
                    ToastUtils.showToastText(msg)
                    return@launchWhenStarted
                }
            }
            rechargeTypes = deviceTypeResponse?.data
            //所有设备都加载完成了，才显示refreshFinished
            val finished = deviceResponse?.let {
                it.total <= it.devices.getSize()
            } ?: true
            val items = ArrayList<DeviceInfo>()
            deviceResponse?.devices?.forEach { deviceInfo ->
                deviceInfo.mobileTypeName =
                    rechargeTypes?.find { it.id == deviceInfo.payRechargeTypeId }?.name
                items.add(deviceInfo)
            }
            // Resetting to 0 makes the next loadMore request page 1.
            page = 0
            setItems(items)
            refreshFinished(!finished)
        }
    }
}
