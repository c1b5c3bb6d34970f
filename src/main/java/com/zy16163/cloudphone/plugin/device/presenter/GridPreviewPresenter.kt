/*
 * Shows one device group as a paged grid, filling the adapter from the device API and keeping rows
 * in step with pushed device events. refresh fetches the first page alongside a background
 * resource, replaces every item and resets the page counter. loadMore then requests the following
 * page and appends it, adding a footer once the server total is reached. The EventBus handlers
 * either drop expired devices or change DeviceInfo objects in place. They only receive events
 * between attach and detach, which register and unregister the presenter.
 */
package com.zy16163.cloudphone.plugin.device.presenter

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zy16163.cloudphone.core.AccountProvider
import com.zy16163.cloudphone.core.Analytics2
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.DataWrapper
import com.zy16163.cloudphone.core.DeviceApi2
import com.zy16163.cloudphone.core.DeviceService
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.ItemType2
import com.zy16163.cloudphone.core.MultiTypeAdapter
import com.zy16163.cloudphone.core.R
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.TopNewsService
import com.zy16163.cloudphone.core.errorCode
import com.zy16163.cloudphone.core.errorMessage
import com.zy16163.cloudphone.core.getSize
import com.zy16163.cloudphone.core.unwrapOrNull
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.api.device.data.DeviceResponse
import com.zy16163.cloudphone.api.push.data.response.ResponseDeviceExpired
import com.zy16163.cloudphone.api.push.data.response.ResponseDeviceInfo
import com.zy16163.cloudphone.api.push.data.response.ResponseDeviceStatus
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter
import kotlinx.coroutines.async

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * groupId and sortBy are passed on every device fetch. fillResource decides whether an empty or
 * failed refresh shows a background resource row instead of devices.
 */
class GridPreviewPresenter(
    val groupId: String,
    val fillResource: Boolean,
    adapter: MultiTypeAdapter,
    val sortBy: String?
) : RefreshLoadListDataPresenter<DataWrapper>(adapter) {

    private val logTag = "GridPreviewPresenter"

    /**
     * refresh sets this to 0 and fetches page 0, so the first loadMore asks for page 1; it only
     * grows after a page has been appended.
     */
    private var page = 0
    /**
     * The same size is used for the first page and for every appended page, which keeps the end
     * checks consistent.
     */
    private val pageSize = 24

    override fun loadMore() {
        super.loadMore()

        lifecycleOwner?.let {
            // launchWhenStarted holds the work until the owner is at least started, so a hidden
            // screen does not load.
            it.lifecycleScope.launchWhenStarted {
                startLoadMore()

                val api = ServiceLocator.get<DeviceApi2>("device")

                val deviceResponse = api.fetchDevices(
                    page + 1,
                    pageSize,
                    groupId = groupId,
                    sort = sortBy
                )

                // A failure returns before page++, so the next loadMore asks for the same page
                // again.
                if (deviceResponse is ApiResult.Failure) {
                    val code = deviceResponse.code
                    val message = deviceResponse.message
                    loadMoreFailed(code, message)
                    ToastUtils.showToastText(message)
                    return@launchWhenStarted
                }
                // An error result is reported the same way as a failure: loadMoreFailed, then a
                // toast with the message.
                if (deviceResponse is ApiResult.ErrorResult) {
                    val code = deviceResponse.errorCode()
                    val message = deviceResponse.errorMessage()
                    loadMoreFailed(code, message)
                    ToastUtils.showToastText(message)
                    return@launchWhenStarted
                }

                // Once both failure shapes have returned, the code expects only Success here.
                val devices = (deviceResponse as ApiResult.Success<DeviceResponse>).data

                // Rows already shown plus the new rows are compared with the server total; for
                // example, total 50 with 48 shown and 2 new gives 50 <= 50, so the list has ended.
                val end = devices.total <= itemsSize + devices.devices.getSize()

                val list = mutableListOf<DataWrapper>()
                devices.devices?.forEach {
                    list.add(DataWrapper(ItemType2.DEVICE, it))
                }

                // The footer goes in only on the last page, so it stays the final row and is never
                // added twice.
                if (end) {
                    list.add(DataWrapper(ItemType2.FOOTER))
                }

                appendItems(list)
                page++

                loadMoreFinished(!end)
            }
        }
    }

    override fun refresh() {
        super.refresh()
        lifecycleOwner?.let {
            it.lifecycleScope.launchWhenStarted {
                startRefresh()

                ServiceLocator.get<DeviceService>("device").refreshDeviceGroup(true)
                // The device page and the resource icons are requested at the same time in
                // lifecycleScope; both are awaited below before the list is built.
                val devicesDeferred = async {
                    ServiceLocator.get<DeviceApi2>("device").fetchDevices(
                        0,
                        pageSize,
                        groupId = groupId,
                        sort = sortBy
                    )
                }
                val resourceDeferred = async {
                    val version =
                        if (ServiceLocator.get<AccountProvider>().isV2()) "v2" else "v1"
                    val serviceRegistry = ServiceLocator.get<TopNewsService>()
                    serviceRegistry.getResourceIcons(version, "background")
                }

                // unwrapOrNull turns either failed call into null; a single toast covers both, and
                // the list is still built from whichever call succeeded.
                val devices = devicesDeferred.await().unwrapOrNull()
                val resources = resourceDeferred.await().unwrapOrNull()

                if (devices == null || resources == null) {
                    ToastUtils.showToast(R.string.refresh_failed)
                }

                // Starts as true so that a failed device fetch still adds the footer and reports
                // no more pages.
                var end = true

                val list = mutableListOf<DataWrapper>()
                devices?.let {
                    // On the first page the returned count alone is compared; total 30 with 24
                    // returned leaves end false, so loading more stays enabled.
                    end = it.total <= it.devices.getSize()

                    it.devices?.forEach { device ->
                        list.add(DataWrapper(ItemType2.DEVICE, device))
                    }

                    // An empty group shows the first background resource instead
                    if (it.total == 0 && fillResource && resources != null) {
                        // getOrNull(0) yields null for an empty icon list instead of throwing, and
                        // then no resource row is added.
                        val item = resources.icons?.getOrNull(0)
                        item?.let { item ->
                            list.add(DataWrapper(ItemType2.RESOURCE, item))
                        }
                    }
                } ?: kotlin.run {
                    // Without device data the resource row is shown whatever the total is, as long
                    // as fillResource is set.
                    if (fillResource && resources != null) {
                        val item = resources.icons?.getOrNull(0)
                        item?.let { item ->
                            list.add(DataWrapper(ItemType2.RESOURCE, item))
                        }
                    }
                }

                if (end) {
                    list.add(DataWrapper(ItemType2.FOOTER))
                }

                page = 0

                // setItems replaces the whole list, unlike appendItems in loadMore.
                setItems(list)
                refreshFinished(!end)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceExpired(event: ResponseDeviceExpired) {
        val deviceIds = event.deviceIds
        // A null or empty id list cannot match a row, so the handler returns without copying
        // anything.
        if (deviceIds.isNullOrEmpty()) {
            return
        }

        var changed = false
        // Rows are removed from a copy so the shown list stays intact until submitList hands over
        // the new one.
        val items = ArrayList(items)
        items.listIterator().let { iterator ->
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (item.type == ItemType2.DEVICE) {
                    (item.data as? DeviceInfo)?.let { device ->
                        if (deviceIds.contains(device.id)) {
                            iterator.remove()
                            // One analytics call is made for each removed device row.
                            Analytics2.onDeviceExpired(device)
                            changed = true
                        }
                    }
                }
            }
        }

        if (changed) {
            submitList(items)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceInfoChange(event: ResponseDeviceInfo) {
        // The matching DeviceInfo is changed in place, so a list diff would see nothing new; the
        // row is refreshed by its index instead.
        items.forEachIndexed { index, item ->
            if (item.type == ItemType2.DEVICE) {
                (item.data as? DeviceInfo)?.let { device ->
                    if (device.id == event.id) {
                        // The row is only redrawn when the event says the name or the accredit
                        // flag changed.
                        var refresh = false
                        if (event.nameChanged) {
                            device.name = event.name
                            refresh = true
                        }
                        if (event.accreditChanged) {
                            device.isAccreditDevice = event.isAccreditDevice
                            refresh = true
                        }
                        if (refresh) {
                            adapter.notifyContentItemChanged(index)
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceStatusChange(event: ResponseDeviceStatus) {
        items.forEachIndexed { index, item ->
            if (item.type == ItemType2.DEVICE) {
                (item.data as? DeviceInfo)?.let { device ->
                    if (device.id == event.id &&
                        (device.containerStatus != event.containerStatus
                                || event.operationStatus != null || event.operation != null)
                    ) {
                        // A null containerStatus in the event keeps the current value; the event
                        // is still applied because a null differs from a set status, and the row
                        // is notified.
                        device.containerStatus = event.containerStatus ?: device.containerStatus
                        if (event.operationStatus != null) {
                            device.opStatus = event.operationStatus
                        }
                        if (event.operation != null) {
                            device.lastOp = event.operation
                        }
                        adapter.notifyContentItemChanged(index)
                    }
                }
            }
        }
    }

    override fun attach(lifecycleOwner: LifecycleOwner) {
        super.attach(lifecycleOwner)
        // Events reach the handlers on the main thread from here until detach unregisters, which
        // happens before super.detach.
        EventBus.getDefault().register(this)
    }

    override fun detach() {
        EventBus.getDefault().unregister(this)
        super.detach()
    }

    override fun areItemsTheSame(oldItem: DataWrapper?, newItem: DataWrapper?): Boolean {
        // Identity uses full equality of type and data, so a row whose data no longer compares
        // equal is handled as a removal and an insertion, not a change.
        return areContentsTheSame(oldItem, newItem)
    }

    override fun areContentsTheSame(oldItem: DataWrapper?, newItem: DataWrapper?): Boolean {
        return newItem?.type == oldItem?.type && newItem?.data == oldItem?.data
    }
}
