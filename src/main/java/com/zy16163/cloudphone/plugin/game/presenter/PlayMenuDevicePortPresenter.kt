/*
 * Presents a paged device list in one of two modes, chosen once by isInMainControl. In
 * main-control mode it fetches devices by id, in batches of 10, from the list given to
 * updateBatchControlList. Otherwise it fetches the selected group's devices in pages of 20, and it
 * refreshes again whenever selectedGroupInfo changes. Both modes go through the same refresh and
 * loadMore entry points and report to the base presenter's start/finished/failed callbacks. attach
 * must run before any load, since every request is launched in the attached owner's lifecycleScope
 * and is skipped when there is no owner.
 */
package com.zy16163.cloudphone.plugin.game.presenter

import androidx.lifecycle.lifecycleScope
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.ContainerStatus
import com.zy16163.cloudphone.core.DataWrapper
import com.zy16163.cloudphone.core.DeviceApi2
import androidx.lifecycle.Observer as DeviceChangeListener
import com.zy16163.cloudphone.core.ItemType2
import androidx.lifecycle.LifecycleOwner as LifecycleHost
import com.zy16163.cloudphone.core.MultiTypeAdapter
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.intOrZero
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.api.push.data.response.ResponseDeviceInfo
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter
import kotlinx.coroutines.Job
import androidx.lifecycle.MutableLiveData as MutableValueLiveData

/**
 * isInMainControl never changes after construction, so each instance stays in a single mode for
 * its whole life.
 */
internal class PlayMenuDevicePortPresenter(
    adapter: MultiTypeAdapter,
    private val isInMainControl: Boolean,
    val currentDeviceId: String?,
    val selectedGroupInfo: MutableValueLiveData<DeviceGroupInfo>
) : RefreshLoadListDataPresenter<DataWrapper>(adapter) {
    /**
     * Zero-based page of the group list that was last loaded successfully; loadMoreGroupDevice
     * asks for pageIndex + 1.
     */
    private var pageIndex = 0
    /**
     * Kept so that a refresh for a different group can cancel the request still running.
     */
    private var groupRefreshJob: Job? = null
    /**
     * The group that the running group refresh was started for, compared by id in
     * refreshGroupDevice.
     */
    private var refreshingGroup: DeviceGroupInfo? = null

    //和批量控制设备相关数据
    private val batchControlList = ArrayList<String>()
    /**
     * Index into batchControlList where the next batch of ids starts.
     */
    private var controlledOffset: Int = 0
    /**
     * Group devices with remaining time and an available container, possibly including
     * currentDeviceId, which the visible list leaves out; callers read it through
     * getSelectedDevicesCopy.
     */
    private val selectedDevices = ArrayList<DeviceInfo>()

    /**
     * LiveData can deliver an already-set value to a new observer once the owner is started, so
     * attaching in group mode can itself start a refresh.
     */
    private val groupInfoObserver = DeviceChangeListener<DeviceGroupInfo> { onGroupChanged(it) }

    /**
     * Reloads for whatever group is current; refreshGroupDevice reads the group from
     * selectedGroupInfo rather than from this argument.
     */
    private fun onGroupChanged(newGroup: DeviceGroupInfo?) {
        refresh()
    }

    override fun refresh() {
        // Base bookkeeping runs first, before the mode-specific request is launched.
        super.refresh()
        if (isInMainControl) {
            refreshControlledDevice()
        } else {
            refreshGroupDevice()
        }
    }

    override fun loadMore() {
        super.loadMore()
        if (isInMainControl) {
            loadMoreControlledDevice()
        } else {
            loadMoreGroupDevice()
        }
    }

    /**
     * Rows whose data is not a DeviceInfo never match. Two GROUP_DEVICE rows are the same item if
     * their names match; in every other case expireTime must match as well.
     */
    override fun areItemsTheSame(oldItem: DataWrapper?, newItem: DataWrapper?): Boolean {
        val oldData = oldItem?.data as? DeviceInfo
        val newData = newItem?.data as? DeviceInfo
        return if (oldItem == null || newItem == null || oldData == null || newData == null) {
            false
        } else if (oldItem.type == ItemType2.GROUP_DEVICE && newItem.type == ItemType2.GROUP_DEVICE) {
            oldData.name == newData.name
        } else {
            oldData.name == newData.name && oldData.expireTime == newData.expireTime
        }
    }

    override fun areContentsTheSame(oldItem: DataWrapper?, newItem: DataWrapper?): Boolean {
        // Relies on DeviceInfo equality, so a change to any compared field redraws the row.
        return newItem?.type == oldItem?.type && newItem?.data == oldItem?.data
    }

    /**
     * Returns a view over batchControlList, not a copy. With 25 ids and offset 20, to becomes 30
     * and is capped at 25, giving 5 ids; at offset 30 it returns an empty list.
     */
    private fun nextBatch(): List<String> {
        if (controlledOffset >= batchControlList.size) {
            return ArrayList()
        }
        val size = batchControlList.size
        var to = controlledOffset + 10
        if (to >= size) {
            to = size
        }
        return batchControlList.subList(controlledOffset, to)
    }

    //加载正在被控设备
    private fun loadMoreControlledDevice() {
        lifecycleOwner?.lifecycleScope?.launchWhenCreated {
            startLoadMore()
            val bList = nextBatch()
            val result = ServiceLocator
                .getService("device", DeviceApi2::class.java)
                .getDevicesByIds(bList)
            when (result) {
                is ApiResult.Failure -> {
                    val code = result.code
                    val msg = result.message
                    loadMoreFailed(code, msg)
                    ToastUtils.showToastText(msg)
                }
                is ApiResult.ErrorResult -> {
                    val code = ApiErrorHelper.errorCode(result)
                    val msg = ApiErrorHelper.errorMessage(result)
                    loadMoreFailed(code, msg)
                    ToastUtils.showToastText(msg)
                }
                is ApiResult.Success -> {
                    val deviceData = result.data
                    // Only devices with alignLeftTime above zero become rows, so a batch of 10 ids
                    // can add fewer than 10 rows.
                    appendItems(deviceData.devices.orEmpty().mapNotNull {
                        if (it.alignLeftTime > 0) DataWrapper(
                            ItemType2.DEVICE,
                            it
                        )
                        else null
                    })
                    // The offset moves by a full batch however many rows were kept; more pages are
                    // reported while ids remain past it.
                    controlledOffset += 10
                    loadMoreFinished(controlledOffset < batchControlList.size)
                }
            }
        }
    }

    //刷新正在被控设备
    private fun refreshControlledDevice() {
        lifecycleOwner?.lifecycleScope?.launchWhenCreated {
            startRefresh()
            // Reset inside the coroutine, after startRefresh, so the first batch always starts at
            // id zero.
            controlledOffset = 0
            val bList = nextBatch()
            val result = ServiceLocator
                .getService("device", DeviceApi2::class.java)
                .getDevicesByIds(bList)
            when (result) {
                is ApiResult.Failure -> {
                    val code = result.code
                    val msg = result.message
                    refreshFailed(code, msg)
                    ToastUtils.showToastText(msg)
                }
                is ApiResult.ErrorResult -> {
                    val code = ApiErrorHelper.errorCode(result)
                    val msg = ApiErrorHelper.errorMessage(result)
                    refreshFailed(code, msg)
                    ToastUtils.showToastText(msg)
                }
                is ApiResult.Success -> {
                    val deviceData = result.data
                    setItems(deviceData.devices.orEmpty().mapNotNull {
                        if (it.alignLeftTime > 0) DataWrapper(
                            ItemType2.DEVICE,
                            it
                        )
                        else null
                    })
                    // After the first batch the offset is 10, so a list of 10 or fewer ids reports
                    // that nothing more is left.
                    controlledOffset += 10
                    refreshFinished(controlledOffset < batchControlList.size)
                }
            }
        }
    }

    private fun refreshGroupDevice() {
        // Skip while a refresh for the same group is running, because a second one would reset
        // pageIndex and its results could interleave with the first. A different group replaces it.
        if (isRefreshing) {
            if (refreshingGroup?.id == selectedGroupInfo.value?.id) {
                return
            }
            groupRefreshJob?.cancel()
        }
        // Each group refresh restarts paging from the first page.
        pageIndex = 0
        refreshingGroup = selectedGroupInfo.value
        // Stored so a later refresh for another group can cancel this one.
        groupRefreshJob = lifecycleOwner?.lifecycleScope?.launchWhenCreated {
            startRefresh()
            // The group id is read again when the request is made, not taken from refreshingGroup.
            val result = ServiceLocator.getService("device", DeviceApi2::class.java).getDeviceList(
                pageIndex,
                20,
                groupId = selectedGroupInfo.value?.id
            )
            when (result) {
                is ApiResult.Failure -> {
                    refreshFailed(result.code, result.message)
                }
                is ApiResult.ErrorResult -> {
                    refreshFailed(ApiErrorHelper.errorCode(result), ApiErrorHelper.errorMessage(result))
                }
                is ApiResult.Success -> {
                    val data = result.data
                    val items = data.devices
                    if (items != null) {
                        // The selection is rebuilt only when the response carries a device list; a
                        // null list leaves the previous selection and rows in place.
                        selectedDevices.clear()
                        val haveTimeItems = items.filter {
                            it.alignLeftTime > 0 && it.containerStatus == ContainerStatus.availableStatus()
                        }
                        selectedDevices.addAll(haveTimeItems)
                        // Rows also leave out the device given as currentDeviceId, although
                        // selectedDevices keeps it.
                        setItems(items.mapNotNull {
                            if (it.alignLeftTime > 0
                                && it.containerStatus == ContainerStatus.availableStatus()
                                && it.id != currentDeviceId
                            ) {
                                DataWrapper(ItemType2.GROUP_DEVICE, it)
                            } else {
                                null
                            }
                        })
                    }
                    // More pages exist only when total exceeds the size of the first page; for
                    // example, total 45 with 20 items means more pages, and a null list means no
                    // more.
                    refreshFinished(items != null && data.total > items.size)
                }
            }
        }
    }

    private fun loadMoreGroupDevice() {
        // Ignores a load-more call while one is already running, so the same page is not appended
        // twice.
        if (isLoadingMore) {
            return
        }
        lifecycleOwner?.lifecycleScope?.launchWhenCreated {
            startLoadMore()
            val result = ServiceLocator.getService("device", DeviceApi2::class.java).getDeviceList(
                pageIndex + 1,
                20,
                groupId = selectedGroupInfo.value?.id
            )
            when (result) {
                is ApiResult.Failure -> {
                    loadMoreFailed(result.code, result.message)
                }
                is ApiResult.ErrorResult -> {
                    loadMoreFailed(ApiErrorHelper.errorCode(result), ApiErrorHelper.errorMessage(result))
                }
                is ApiResult.Success -> {
                    val data = result.data
                    // All pages count as loaded when the pages before this one plus this page's
                    // size reach total; for example, with pageIndex 1 and 5 devices, 2*20 + 5 = 45
                    // meets a total of 45.
                    val allLoaded = data.total <= (pageIndex + 1) * 20 +
                        (data.devices?.size.intOrZero())
                    val items = data.devices
                    if (items != null) {
                        val haveTimeItems = items.filter {
                            it.alignLeftTime > 0 && it.containerStatus == ContainerStatus.availableStatus()
                        }
                        // Appends to the selection built on refresh, without clearing it first.
                        selectedDevices.addAll(haveTimeItems)
                    }
                    val itemsWrapper = items?.let { deviceInfos ->
                        deviceInfos.mapNotNull {
                            if (it.alignLeftTime > 0
                                && it.containerStatus == ContainerStatus.availableStatus()
                                && it.id != currentDeviceId
                            ) {
                                DataWrapper(ItemType2.GROUP_DEVICE, it)
                            } else {
                                null
                            }
                        }
                    }
                    appendItems(itemsWrapper.orEmpty())
                    // Advanced only on success, so a failed load-more asks for the same page again
                    // next time.
                    pageIndex++
                    loadMoreFinished(!allLoaded)
                }
            }
        }
    }

    /**
     * Replaces the ids in place. The next refresh in main-control mode starts over from the first
     * batch of the new list.
     */
    fun updateBatchControlList(list: List<String>) {
        batchControlList.clear()
        batchControlList.addAll(list)
    }

    /**
     * Returns a snapshot so callers never hold the mutable backing list.
     */
    fun getSelectedDevicesCopy(): List<DeviceInfo> {
        return selectedDevices.toList()
    }

    /**
     * Updates the name on the shown DeviceInfo in place and redraws only that row. Only DEVICE
     * rows are checked, and only when the event marks the name as changed.
     */
    fun onDeviceNameChanged(event: ResponseDeviceInfo) {
        items.forEachIndexed { index, item ->
            if (item.type == ItemType2.DEVICE) {
                val data = item.data as? DeviceInfo
                if (data != null && data.id == event.id && event.nameChanged) {
                    data.name = event.name
                    adapter.notifyContentItemChanged(index)
                }
            }
        }
    }

    override fun attach(lifecycleOwner: LifecycleHost) {
        super.attach(lifecycleOwner)
        if (!isInMainControl) {
            // Group changes are observed only in group mode, bound to the owner's lifecycle.
            selectedGroupInfo.observe(lifecycleOwner, groupInfoObserver)
        }
    }

    override fun detach() {
        if (!isInMainControl) {
            // The observer is removed before the base detach runs.
            selectedGroupInfo.removeObserver(groupInfoObserver)
        }
        super.detach()
    }

    companion object

}
