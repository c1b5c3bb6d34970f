/*
 * Pages a group's devices from the device service into a list adapter and keeps the group's
 * selected device ids alongside them. `refresh` starts over from page 0 and fetches the first page
 * and the id list at the same time; items and selection are replaced only when both calls succeed.
 * `loadMore` appends the following page. While attached, the presenter is registered on the
 * default EventBus, and push events delivered on the main thread remove expired devices, rename
 * devices or change their container status in place. Loads only start once `attach` has supplied a
 * lifecycle owner, because they run in that owner's scope.
 */
package com.zy16163.cloudphone.plugin.device.presenter

import androidx.lifecycle.lifecycleScope
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.DataWrapper
import com.zy16163.cloudphone.core.DeviceApi2
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.ItemType2
import com.zy16163.cloudphone.core.MultiTypeAdapter
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.StringRes3
import com.zy16163.cloudphone.core.ToastUtils
import androidx.lifecycle.LifecycleOwner as my0
import org.greenrobot.eventbus.Subscribe as pf2
import com.zy16163.cloudphone.core.getSize
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.api.device.data.DeviceResponse
import com.zy16163.cloudphone.api.push.data.response.ResponseDeviceExpired
import com.zy16163.cloudphone.api.push.data.response.ResponseDeviceInfo
import com.zy16163.cloudphone.api.push.data.response.ResponseDeviceStatus
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter
import kotlinx.coroutines.async
import org.greenrobot.eventbus.ThreadMode
import com.zy16163.cloudphone.core.code
import com.zy16163.cloudphone.core.message

class BatchChangePresenter(adapter: MultiTypeAdapter): RefreshLoadListDataPresenter<DataWrapper>(adapter) {
    private val tag = "BatchChangePresenter"
    /**
     * Index of the last page loaded. `refresh` requests page 0 and `loadMore` requests `page + 1`.
     * The index only advances after a page arrives, so after a refresh the first `loadMore` asks
     * for page 1 and then sets `page` to 1.
     */
    private var page = 0
    private val pageSize = 24
    /**
     * Other classes cannot reassign this list, but they can still change its contents. A
     * successful refresh refills it, and `onDeviceExpired` removes ids from it.
     */
    var selectedIds: MutableList<String> = ArrayList()
        private set

    val selectedCount: Int
        get() = selectedIds.size

    /**
     * A new group id only takes effect on the next `refresh` or `loadMore`. Setting it does not
     * reload anything.
     */
    private var groupId: String = DeviceGroupInfo.allGroupId

    fun updateGroupId(groupId: String) {
        this.groupId = groupId
    }

    /**
     * Identity is the same test as content: two items match only when both their type and data are
     * equal.
     */
    override fun areItemsTheSame(oldItem: DataWrapper?, newItem: DataWrapper?): Boolean {
        return areContentsTheSame(oldItem, newItem)
    }

    override fun areContentsTheSame(oldItem: DataWrapper?, newItem: DataWrapper?): Boolean {
        return newItem?.type == oldItem?.type && newItem?.data == oldItem?.data
    }

    override fun loadMore() {
        super.loadMore()
        // If no lifecycle owner is attached, nothing is requested. The coroutine waits until the
        // owner reaches at least CREATED.
        lifecycleOwner?.let { it.lifecycleScope.launchWhenCreated {
            startLoadMore()
            val response = ServiceLocator.getService("device", DeviceApi2::class.java).getDeviceList(
                page + 1, pageSize, null, groupId
            )
            if (response is ApiResult.Failure) {
                loadMoreFailed(response.code, response.message)
                ToastUtils.showToastText(response.message)
                return@launchWhenCreated
            }
            if (response is ApiResult.ErrorResult) {
                val code = ApiErrorHelper.errorCode(response)
                val message = ApiErrorHelper.errorMessage(response)
                loadMoreFailed(code, message)
                ToastUtils.showToastText(message)
                return@launchWhenCreated
            }
            val data = (response as ApiResult.Success).data
            // `itemsSize` is read before the append, so this counts the items already shown plus
            // this page. Example: with a total of 50, 24 items shown and 24 returned, 48 is below
            // 50, so loading continues. A later page of 2 brings the count to 50 and ends paging.
            val finished = data.total <= itemsSize + data.devices.getSize()
            val list = ArrayList<DataWrapper>()
            data.devices?.forEach {
                list.add(DataWrapper(ItemType2.DEVICE, it))
            }
            appendItems(list)
            page += 1
            // The base class receives whether more pages remain, which is the inverse of
            // `finished`.
            loadMoreFinished(!finished)
        } }
    }

    override fun refresh() {
        super.refresh()
        lifecycleOwner?.let { it.lifecycleScope?.launchWhenCreated {
            startRefresh()
            page = 0
            // The device page and the selected ids are requested concurrently
            val response = async {
                ServiceLocator.getService("device", DeviceApi2::class.java).getDeviceList(
                    0, pageSize, null, groupId
                )
            }
            val selectedResult = async {
                ServiceLocator.getService("device", DeviceApi2::class.java).getDeviceIdList(groupId)
            }
            val responseResult = response.await()
            val selectedIdsResult = selectedResult.await()
            val deviceResponse = ApiErrorHelper.dataOrNull(responseResult)
            val selectedIds = ApiErrorHelper.dataOrNull(selectedIdsResult)
            if (deviceResponse == null) {
                // A `Success` whose data is null falls through this `when`, and its value is not
                // used. The guard further down then leaves the list empty.
                when (responseResult) {
                    is ApiResult.Failure -> {
                        ToastUtils.showToast(StringRes3.requestFailed)
                        refreshFailed(responseResult.code, responseResult.message)
                        return@launchWhenCreated
                    }
                    is ApiResult.ErrorResult -> {
                        val code = ApiErrorHelper.errorCode(responseResult)
                        val message = ApiErrorHelper.errorMessage(responseResult)
                        ToastUtils.showToast(StringRes3.requestFailed)
                        refreshFailed(code, message)
                        return@launchWhenCreated
                    }
                    is ApiResult.Success -> responseResult.data
                }
            }
            // A failure here aborts the whole refresh, even when the device page loaded. The old
            // items and selection stay as they were.
            if (selectedIds == null) {
                when (selectedIdsResult) {
                    is ApiResult.Failure -> {
                        ToastUtils.showToast(StringRes3.requestFailed)
                        refreshFailed(selectedIdsResult.code, selectedIdsResult.message)
                        return@launchWhenCreated
                    }
                    is ApiResult.ErrorResult -> {
                        val code = ApiErrorHelper.errorCode(selectedIdsResult)
                        val message = ApiErrorHelper.errorMessage(selectedIdsResult)
                        ToastUtils.showToast(StringRes3.requestFailed)
                        refreshFailed(code, message)
                        return@launchWhenCreated
                    }
                    is ApiResult.Success -> selectedIdsResult.data
                }
            }
            val list = ArrayList<DataWrapper>()
            var finished = true
            // Selection and items are replaced only when both results are present. Otherwise an
            // empty list is shown with no further pages.
            if (deviceResponse != null && selectedIds != null) {
                this@BatchChangePresenter.selectedIds.clear()
                this@BatchChangePresenter.selectedIds.addAll(selectedIds)
                // On a refresh, the total is compared only with the size of the first page,
                // because every earlier item is being replaced.
                finished = deviceResponse.total <= deviceResponse.devices.getSize()
                deviceResponse.devices?.forEach {
                    list.add(DataWrapper(ItemType2.DEVICE, it))
                }
            }

            page = 0
            setItems(list)
            refreshFinished(!finished)
        } }
    }

    /**
     * Expired ids are removed from the selection. The matching device rows are then removed from a
     * copy of the items, and the copy is submitted so the adapter can diff it against the current
     * list.
     */
    @pf2(threadMode = ThreadMode.MAIN)
    fun onDeviceExpired(event: ResponseDeviceExpired) {
        val ids = event.deviceIds
        if (ids.isNullOrEmpty()) {
            return
        }
        ids.forEach {
            if (selectedIds.contains(it)) {
                selectedIds.remove(it)
            }
        }
        val newData = ArrayList(items)
        val iterator = newData.listIterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item.type == ItemType2.DEVICE) {
                val info = item.data as? DeviceInfo
                if (info != null && ids.contains(info.id)) {
                    iterator.remove()
                }
            }
        }
        submitList(newData)
    }

    @pf2(threadMode = ThreadMode.MAIN)
    fun onDeviceInfoChange(event: ResponseDeviceInfo) {
        // `DeviceInfo` is changed in place, so a diff would not notice the change. The row is
        // therefore notified by its index, and only when the event marks the name as changed.
        items.forEachIndexed { index, dataWrapper ->
            if (dataWrapper.type == ItemType2.DEVICE) {
                val info = dataWrapper.data as? DeviceInfo
                if (info != null && info.id == event.id && event.nameChanged) {
                    info.name = event.name
                    adapter.notifyContentItemChanged(index)
                }
            }
        }
    }

    @pf2(threadMode = ThreadMode.MAIN)
    fun onDeviceStatusChange(event: ResponseDeviceStatus) {
        items.forEachIndexed { index, dataWrapper ->
            if (dataWrapper.type == ItemType2.DEVICE) {
                val info = dataWrapper.data as? DeviceInfo
                if (info != null && info.id == event.id) {
                    if (info.containerStatus != event.containerStatus) {
                        // A null status in the event keeps the old value. The row is still
                        // notified, because the null was unequal to the stored status.
                        info.containerStatus = event.containerStatus ?: info.containerStatus
                        adapter.notifyContentItemChanged(index)
                    }
                }
            }
        }
    }

    override fun attach(lifecycleOwner: my0) {
        super.attach(lifecycleOwner)
        // Registration comes after the base attach, and `detach` unregisters before the base
        // detach, so events only arrive while a lifecycle owner is set.
        EventBus.getDefault().register(this)
    }

    override fun detach() {
        EventBus.getDefault().unregister(this)
        super.detach()
    }
}
