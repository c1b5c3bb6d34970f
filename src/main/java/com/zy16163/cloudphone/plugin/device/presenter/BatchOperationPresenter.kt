/*
 * Loads a paged list of devices for batch operations from DeviceApi2, filtered by the current
 * group and an optional recharge type, and wraps each device as a DEVICE-type DataWrapper. refresh
 * fetches page 0 and replaces the items, while loadMore fetches the page after the last loaded one
 * and appends it. Both need an attached lifecycleOwner, because their requests run in its
 * lifecycleScope. Between attach and detach the presenter is registered on the default EventBus,
 * and pushed events remove expired devices or update device names and statuses in place.
 */
package com.zy16163.cloudphone.plugin.device.presenter

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import com.zy16163.cloudphone.api.data.RechargeTypeInfo
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.api.push.data.response.ResponseDeviceExpired
import com.zy16163.cloudphone.api.push.data.response.ResponseDeviceInfo
import com.zy16163.cloudphone.api.push.data.response.ResponseDeviceStatus
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.DataWrapper
import com.zy16163.cloudphone.core.DeviceApi2
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.ItemType2
import androidx.lifecycle.LifecycleOwner
import com.zy16163.cloudphone.core.MultiTypeAdapter
import com.zy16163.cloudphone.core.ServiceLocator
import org.greenrobot.eventbus.Subscribe
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.getSize
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter
import org.greenrobot.eventbus.ThreadMode

/**
 * 批量操作列表Presenter
 */
class BatchOperationPresenter(adapter: MultiTypeAdapter, val rechargeTypeInfo: RechargeTypeInfo?) :
    RefreshLoadListDataPresenter<DataWrapper>(adapter) {
    private val logTag = "BatchOperationPresenter"
    /**
     * Starts at the all-groups id. setGroupId only stores a new value, and the next refresh or
     * loadMore sends it.
     */
    private var groupId: String = DeviceGroupInfo.allGroupId
    /**
     * Zero-based index of the last page loaded. refresh sets it back to 0, and loadMore raises it
     * only after a successful append, so a failed load asks for the same page again.
     */
    private var page: Int = 0
    private val pageSize: Int = 24


    override fun loadMore() {
        super.loadMore()
        // When the presenter is not attached, nothing is requested, and no loading or failure
        // state is reported.
        val owner = lifecycleOwner
        if (owner != null) {
            owner.lifecycleScope.launch {
                startLoadMore()
                val deviceApi2 = ServiceLocator.get("device", DeviceApi2::class.java)
                val rechargeType = rechargeTypeInfo?.realPayRechargeTypeId
                val result =
                    deviceApi2.getDeviceList(page + 1, pageSize, null, groupId, rechargeType)
                when (result) {
                    is ApiResult.Failure -> {
                        loadMoreFailed(result.code, result.message)
                        ToastUtils.showToastText(result.message)
                        return@launch
                    }

                    is ApiResult.ErrorResult -> {
                        val code = ApiErrorHelper.getCode(result)
                        val message = ApiErrorHelper.getMessage(result)
                        loadMoreFailed(code, message)
                        ToastUtils.showToastText(message)
                        return@launch
                    }

                    is ApiResult.Success -> {
                        val data = result.data
                        // Computed before appendItems, so itemsSize still holds only the earlier
                        // pages. For example, with total 50 and 24 items shown, a page of 24 gives
                        // 48, so more remain. The next page of 2 gives 50, which is not below 50,
                        // so loading stops.
                        val noMore = data.total <= itemsSize + data.devices.getSize()
                        val newList: MutableList<DataWrapper> = mutableListOf()
                        // A null device list is treated as an empty page.
                        for (info in data.devices.orEmpty()) {
                            newList.add(DataWrapper(ItemType2.DEVICE, info))
                        }
                        appendItems(newList)
                        // The page index advances only after the items are appended, keeping it in
                        // step with what is shown.
                        page += 1
                        loadMoreFinished(!noMore)
                    }
                }
            }
        }
    }

    override fun refresh() {
        super.refresh()
        val owner = lifecycleOwner
        if (owner != null) {
            owner.lifecycleScope.launch {
                startRefresh()
                val deviceApi2 = ServiceLocator.get("device", DeviceApi2::class.java)
                val rechargeType = rechargeTypeInfo?.realPayRechargeTypeId
                val result =
                    deviceApi2.getDeviceList(0, pageSize, null, groupId, rechargeType)
                when (result) {
                    is ApiResult.Failure -> {
                        refreshFailed(result.code, result.message)
                        ToastUtils.showToastText(result.message)
                        return@launch
                    }

                    is ApiResult.ErrorResult -> {
                        val code = ApiErrorHelper.getCode(result)
                        val message = ApiErrorHelper.getMessage(result)
                        refreshFailed(code, message)
                        ToastUtils.showToastText(message)
                        return@launch
                    }

                    is ApiResult.Success -> {
                        val data = result.data
                        // Only this first page is counted. With total 10 and 10 devices returned,
                        // no further loads are offered.
                        val noMore = data.total <= data.devices.getSize()
                        val newList: MutableList<DataWrapper> = mutableListOf()
                        for (info in data.devices.orEmpty()) {
                            newList.add(DataWrapper(ItemType2.DEVICE, info))
                        }
                        setItems(newList)
                        // Resets the index to the page just fetched, so the next loadMore asks for
                        // page 1.
                        page = 0
                        refreshFinished(!noMore)
                    }
                }
            }
        }
    }


    /**
     * 设备到期时推送事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceExpired(event: ResponseDeviceExpired) {
        val deviceIds = event.deviceIds
        if (deviceIds.isNullOrEmpty()) return
        // Works on a copy and hands the filtered copy to submitList. Entries that are not DEVICE
        // items, or whose data is not a DeviceInfo, are always kept.
        val currentList = ArrayList(items)
        val it = currentList.listIterator()
        while (it.hasNext()) {
            val next = it.next()
            if (next.type == ItemType2.DEVICE) {
                val deviceInfo = next.data as? DeviceInfo
                if (deviceInfo != null && deviceIds.contains(deviceInfo.id)) {
                    it.remove()
                }
            }
        }
        submitList(currentList)
    }

    /**
     * 设备信息改变时推送事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceInfoChange(event: ResponseDeviceInfo) {
        // Changes the DeviceInfo already held in the list rather than replacing the item, then
        // redraws only that position. Events without nameChanged set are ignored.
        items.forEachIndexed { index, data ->
            if (data.type == ItemType2.DEVICE) {
                val deviceInfo = data.data as? DeviceInfo
                if (deviceInfo != null && deviceInfo.id == event.id && event.nameChanged) {
                    deviceInfo.name = event.name
                    adapter.notifyContentItemChanged(index)
                }
            }
        }
    }

    /**
     * 设备状态改变时推送事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceStatusChange(event: ResponseDeviceStatus) {
        items.forEachIndexed { index, data ->
            if (data.type == ItemType2.DEVICE) {
                val deviceInfo = data.data as? DeviceInfo
                if (deviceInfo != null && deviceInfo.id == event.id) {
                    if (deviceInfo.containerStatus != event.containerStatus) {
                        // A null status in the event keeps the stored value. That position is
                        // still redrawn whenever the stored value was not null.
                        deviceInfo.containerStatus = event.containerStatus ?: deviceInfo.containerStatus
                        adapter.notifyContentItemChanged(index)
                    }
                }
            }
        }
    }

    override fun attach(lifecycleOwner: LifecycleOwner) {
        super.attach(lifecycleOwner)
        // Registration follows super.attach, so events that arrive find the presenter already
        // attached. It lasts until detach unregisters.
        EventBus.getDefault().register(this)
    }

    override fun detach() {
        // Unregisters before the base teardown, so no pushed event reaches the handlers during or
        // after super.detach.
        EventBus.getDefault().unregister(this)
        super.detach()
    }

    override fun areItemsTheSame(oldItem: DataWrapper?, newItem: DataWrapper?): Boolean {
        // Item identity uses the same test as content equality. Two entries count as the same item
        // only when their type and data are equal.
        return areContentsTheSame(oldItem, newItem)
    }

    override fun areContentsTheSame(oldItem: DataWrapper?, newItem: DataWrapper?): Boolean {
        // Data is compared with ==, so the result depends on the equals of the wrapped object.
        // This includes DeviceInfo instances that were changed in place by the push handlers.
        return newItem?.type == oldItem?.type && newItem?.data == oldItem?.data
    }

    fun setGroupId(groupId: String) {
        this.groupId = groupId
    }

}
