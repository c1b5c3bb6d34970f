/*
 * Pages a device list from the "device" service for one group and an optional recharge type,
 * wrapping each device as a DEVICE-typed DataWrapper row in the shared adapter. refresh() requests
 * page 0 and replaces the rows, while loadMore() requests the page after the last loaded one and
 * appends, so page, total and the row count move together. Between attach() and detach() the
 * presenter also takes push events on the main thread: it drops expired devices, renames devices
 * and updates container status in place.
 */
package com.zy16163.cloudphone.plugin.device.presenter

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.DataWrapper
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.ItemType2
import androidx.lifecycle.LifecycleOwner
import com.zy16163.cloudphone.core.MultiTypeAdapter
import com.zy16163.cloudphone.core.DeviceApi2
import com.zy16163.cloudphone.core.ServiceLocator
import org.greenrobot.eventbus.Subscribe
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.getSize
import com.zy16163.cloudphone.api.data.RechargeTypeInfo
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.api.device.data.DeviceResponse
import com.zy16163.cloudphone.api.push.data.response.ResponseDeviceExpired
import com.zy16163.cloudphone.api.push.data.response.ResponseDeviceInfo
import com.zy16163.cloudphone.api.push.data.response.ResponseDeviceStatus
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter
import org.greenrobot.eventbus.ThreadMode

class BatchControlPresenter(adapter: MultiTypeAdapter, val rechargeType: RechargeTypeInfo?) : RefreshLoadListDataPresenter<DataWrapper>(adapter) {

    /**
     * Server-reported device count from the latest successful response, kept for callers; only the
     * load paths write it.
     */
    var total: Int = 0
        private set
    /**
     * Index of the last page loaded. refresh() resets it to 0 after requesting page 0, and each
     * successful loadMore() advances it by one, so a failed load leaves it unchanged.
     */
    private var page = 0
    private val pageSize = 24

    private val TAG = "BatchControlPresenter"

    private var groupId = DeviceGroupInfo.allGroupId

    /**
     * Only stored here, so it takes effect on the next refresh() or loadMore() call.
     */
    fun setGroupId(groupId: String) {
        this.groupId = groupId
    }

    override fun loadMore() {
        super.loadMore()
        this.lifecycleOwner?.apply {
            this.lifecycleScope.launch {
                startLoadMore()
                val deviceApi = ServiceLocator.getService("device", DeviceApi2::class.java)
                // Requests the page after the last loaded one; for example, after a refresh page
                // is 0, so page 1 is fetched.
                val result = deviceApi.getDeviceList(page + 1, pageSize, null, groupId, rechargeType?.realPayRechargeTypeId)
                // Both failure shapes report to the base class, show a toast and stop, leaving
                // page, total and rows unchanged.
                if (result is ApiResult.Failure) {
                    val error = result.code
                    val msg = result.message
                    loadMoreFailed(error, msg)
                    ToastUtils.showToastText(msg)
                    return@launch
                }
                if (result is ApiResult.ErrorResult) {
                    val error = ApiErrorHelper.errorCode(result)
                    val msg = ApiErrorHelper.errorMessage(result)
                    loadMoreFailed(error, msg)
                    ToastUtils.showToastText(msg)
                    return@launch
                }

                val data = (result as ApiResult.Success<DeviceResponse>).data
                // itemsSize is read before appendItems, so it counts the rows already shown. For
                // example, with total 50, 24 shown and 24 new, 48 < 50 means more pages remain.
                val isLastPage = data.total <= itemsSize + data.devices.getSize()
                val items = ArrayList<DataWrapper>()
                data.devices?.forEach {
                    items.add(DataWrapper(ItemType2.DEVICE, it))
                }
                appendItems(items)

                total = data.total
                // Advanced only after the rows are appended, so the next loadMore() asks for the
                // following page.
                page++
                loadMoreFinished(!isLastPage)
            }
        }
    }

    override fun refresh() {
        super.refresh()
        this.lifecycleOwner?.apply {
            this.lifecycleScope.launch {
                startRefresh()
                val deviceApi = ServiceLocator.getService("device", DeviceApi2::class.java)
                val result = deviceApi.getDeviceList(0, pageSize, null, groupId, rechargeType?.realPayRechargeTypeId)
                if (result is ApiResult.Failure) {
                    val error = result.code
                    val msg = result.message
                    refreshFailed(error, msg)
                    ToastUtils.showToastText(msg)
                    return@launch
                }
                if (result is ApiResult.ErrorResult) {
                    val error = ApiErrorHelper.errorCode(result)
                    val msg = ApiErrorHelper.errorMessage(result)
                    refreshFailed(error, msg)
                    ToastUtils.showToastText(msg)
                    return@launch
                }

                val data = (result as ApiResult.Success<DeviceResponse>).data
                // The first page alone decides the end. For example, with total 20 and 20 devices
                // returned, no further load is offered.
                val isLastPage = data.total <= data.devices.getSize()
                val items = ArrayList<DataWrapper>()
                data.devices?.forEach {
                    items.add(DataWrapper(ItemType2.DEVICE, it))
                }
                setItems(items)

                total = data.total
                // Resets paging so the next loadMore() requests page 1.
                page = 0
                refreshFinished(!isLastPage)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceExpired(event: ResponseDeviceExpired) {
        val deviceIds = event.deviceIds
        if (deviceIds.isNullOrEmpty()) {
            return
        }

        // Filters a copy rather than the live list, then hands it to submitList so the adapter
        // diffs old against new.
        val arr = ArrayList(items)
        arr.listIterator().apply {
            while (hasNext()) {
                val item = next()
                if (item.type == ItemType2.DEVICE) {
                    val device = item.data as? DeviceInfo
                    if (device != null && deviceIds.contains(device.id)) {
                        remove()
                    }
                }
            }
        }
        submitList(arr)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceInfoChange(event: ResponseDeviceInfo) {
        items.withIndex().forEach { iv ->
            if (iv.value.type == ItemType2.DEVICE) {
                val device = iv.value.data as? DeviceInfo
                // Only name changes are applied; other events for the same id are ignored.
                if (device != null && device.id == event.id && event.nameChanged) {
                    device.name = event.name
                    adapter.notifyContentItemChanged(iv.index)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceStatusChange(event: ResponseDeviceStatus) {
        items.withIndex().forEach { iv ->
            if (iv.value.type == ItemType2.DEVICE) {
                val device = iv.value.data as? DeviceInfo
                if (device != null && device.id == event.id) {
                    if (device.containerStatus != event.containerStatus) {
                        // 修改
                        device.containerStatus = event.containerStatus ?: device.containerStatus
                        adapter.notifyContentItemChanged(iv.index)
                    }
                }
            }
        }
    }

    /**
     * EventBus delivery starts only once a lifecycle owner is attached.
     */
    override fun attach(lifecycleOwner: LifecycleOwner) {
        super.attach(lifecycleOwner)
        EventBus.getDefault().register(this)
    }

    /**
     * Unregisters before the base detach, so no event handler runs against a detached presenter.
     */
    override fun detach() {
        EventBus.getDefault().unregister(this)
        super.detach()
    }

    /**
     * Identity is the same test as content equality, so a row only counts as the same item when
     * its type and data are equal.
     */
    override fun areItemsTheSame(oldItem: DataWrapper?, newItem: DataWrapper?): Boolean {
        return areContentsTheSame(oldItem, newItem)
    }

    override fun areContentsTheSame(oldItem: DataWrapper?, newItem: DataWrapper?): Boolean {
        if (newItem?.type != oldItem?.type || newItem?.data != oldItem?.data) {
            return false
        }
        return true
    }
}
