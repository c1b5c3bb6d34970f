/*
 * Loads a paged device list into a MultiTypeAdapter in one of two modes, chosen by
 * isInMainControl. In controlled mode it requests devices for ids from batchControlList in slices
 * of ten. In group mode it pages getDevicesByGroup for the group held in selectedGroupInfo. The
 * base class's refresh and loadMore hand off to the mode's loader, which runs as a coroutine in
 * lifecycleOwner's lifecycleScope, so nothing loads before attach. In group mode, a LiveData
 * observer added in attach and removed in detach re-runs refresh whenever the selected group
 * changes.
 */
package com.zy16163.cloudphone.plugin.game.presenter

import androidx.lifecycle.lifecycleScope
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.api.push.data.response.ResponseDeviceInfo
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.ContainerStatus
import com.zy16163.cloudphone.core.DataWrapper
import com.zy16163.cloudphone.core.DeviceApi2
import androidx.lifecycle.Observer as DeviceChangeListener
import com.zy16163.cloudphone.core.ItemType2
import androidx.lifecycle.LifecycleOwner
import com.zy16163.cloudphone.core.MultiTypeAdapter
import androidx.lifecycle.MutableLiveData as MutableValueLiveData
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.intOrZero
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter
import kotlinx.coroutines.Job

class PlayMenuDeviceLandPresenter(
    adapter: MultiTypeAdapter,
    private val isInMainControl: Boolean,
    private val currentDeviceId: String?,
    private val selectedGroupInfo: MutableValueLiveData<DeviceGroupInfo>
) : RefreshLoadListDataPresenter<DataWrapper>(adapter) {

    companion object {
        private const val GROUP_DEVICE_PAGE_SIZE = 20
    }

    /**
     * Job of the latest group refresh, kept so that a refresh for a different group can cancel it.
     */
    private var groupRefreshJob: Job? = null
    /**
     * Group the running refresh was started for; it is compared with the current selection to
     * decide whether to restart.
     */
    private var refreshingGroup: DeviceGroupInfo? = null
    /**
     * Zero-based page last loaded in group mode; refresh resets it to 0 and each successful
     * load-more adds one.
     */
    private var groupPage = 0
    /**
     * Index into batchControlList where the next slice of ids starts; it grows by ten after each
     * successful controlled request.
     */
    private var controlledOffset = 0;

    private var batchControlList: MutableList<String> = mutableListOf()

    /**
     * Running group devices with time left, kept across pages and including currentDeviceId, which
     * the adapter list leaves out; only group mode fills it.
     */
    private val devices = mutableListOf<DeviceInfo>()

    /**
     * LiveData calls this on each new group value, and also on observe if a value is already set,
     * so attaching in group mode can trigger a refresh by itself.
     */
    private val groupObserver = DeviceChangeListener<DeviceGroupInfo> { refresh() }

    /**
     * Returns up to ten ids starting at controlledOffset, e.g. 23 ids at offset 20 give ids 20 to
     * 22; an offset at or past the end gives an empty list.
     */
    private fun getNextPageBatch(): List<String> {
        if (controlledOffset >= batchControlList.size) {
            return mutableListOf()
        }
        var nextOffset = controlledOffset + 10
        if (nextOffset >= batchControlList.size) {
            nextOffset = batchControlList.size
        }
        // subList is a view backed by batchControlList, not a copy.
        return batchControlList.subList(controlledOffset, nextOffset)
    }

    override fun loadMore() {
        // Base class state is updated before the mode-specific request starts.
        super.loadMore()
        if (isInMainControl) {
            loadMoreControlledDevices()
        } else {
            loadMoreGroupDevices()
        }
    }

    override fun refresh() {
        super.refresh()
        if (isInMainControl) {
            refreshControlledDevices()
        } else {
            refreshGroupDevices()
        }
    }

    private fun refreshGroupDevices() {
        // A refresh for the same group is left running; one for another group is replaced.
        if (isRefreshing) {
            if (refreshingGroup?.id == selectedGroupInfo.value?.id) {
                return
            }
            groupRefreshJob?.cancel()
        }
        // Paging restarts from the first page, and the group is recorded before launching so that
        // a later refresh can compare against it.
        groupPage = 0
        refreshingGroup = selectedGroupInfo.value
        // If no lifecycleOwner is attached, nothing is launched and groupRefreshJob becomes null.
        groupRefreshJob = lifecycleOwner?.lifecycleScope?.launchWhenCreated {
            startRefresh()
            val deviceApi = ServiceLocator.get(
                "device",
                DeviceApi2::class.java
            )
            // The group id is read from selectedGroupInfo again when the request is made, not
            // taken from refreshingGroup.
            when (val result = deviceApi.getDevicesByGroup(groupPage, GROUP_DEVICE_PAGE_SIZE, groupId = selectedGroupInfo.value?.id)) {
                is ApiResult.Failure -> refreshFailed(result.code, result.message)
                is ApiResult.ErrorResult -> refreshFailed(
                    ApiErrorHelper.errorCode(result),
                    ApiErrorHelper.errorMessage(result)
                )

                is ApiResult.Success -> {
                    val response = result.data()
                    val deviceList = response.devices
                    // "Finished" compares total with the raw page size before filtering, e.g.
                    // total 15 with 15 returned ends paging, while total 45 leaves more; a null
                    // list counts as finished and leaves the items untouched.
                    val finished = if (deviceList != null) {
                        devices.clear()
                        devices.addAll(deviceList.filter { it.alignLeftTime > 0 && it.containerStatus == ContainerStatus.running() })
                        val deviceItems = deviceList.filter {
                            it.alignLeftTime > 0 &&
                                    it.containerStatus == ContainerStatus.running() && it.id != currentDeviceId
                        }
                            .map { DataWrapper(ItemType2.GROUP_DEVICE, it) }
                        setItems(deviceItems)
                        response.total <= deviceList.size
                    } else {
                        true
                    }
                    // The base class receives "has more", the inverse of finished.
                    refreshFinished(!finished)
                }
            }
        }
    }

    private fun loadMoreGroupDevices() {
        // A second load-more is ignored while one is running, so the same page is not requested
        // twice.
        if (isLoadingMore) {
            return
        }
        lifecycleOwner?.lifecycleScope?.launchWhenCreated {
            startLoadMore()
            val deviceApi = ServiceLocator.get(
                "device",
                DeviceApi2::class.java
            )
            when (val result = deviceApi.getDevicesByGroup(groupPage + 1, GROUP_DEVICE_PAGE_SIZE, groupId = selectedGroupInfo.value?.id)) {
                is ApiResult.Failure -> loadMoreFailed(result.code, result.message)
                is ApiResult.ErrorResult -> loadMoreFailed(
                    ApiErrorHelper.errorCode(result),
                    ApiErrorHelper.errorMessage(result)
                )

                is ApiResult.Success -> {
                    val response = result.data()
                    // Devices already paged plus this page's count are compared with total: with
                    // total 45, groupPage 0 and 20 returned, 45 <= 40 gives more; on the next call
                    // 45 <= 40 + 5 ends paging.
                    val finished =
                        response.total <= GROUP_DEVICE_PAGE_SIZE * (groupPage + 1) + response.devices?.size.intOrZero()
                    response.devices?.let { deviceList ->
                        devices.addAll(deviceList
                            .filter { it.alignLeftTime > 0 && it.containerStatus == ContainerStatus.running() })
                    }
                    val deviceItems = response.devices?.filter {
                        it.alignLeftTime > 0 &&
                                it.containerStatus == ContainerStatus.running() && it.id != currentDeviceId
                    }
                        ?.mapIndexed { index, deviceInfo -> DataWrapper(ItemType2.GROUP_DEVICE, deviceInfo) } ?: emptyList()
                    appendItems(deviceItems)
                    // The page advances only on success, so a failed page is requested again next
                    // time.
                    groupPage += 1
                    loadMoreFinished(!finished)
                }
            }
        }
    }

    /**
     * Items whose data is not DeviceInfo are never treated as the same item.
     */
    override fun areItemsTheSame(oldItem: DataWrapper?, newItem: DataWrapper?): Boolean {
        val oldData = oldItem?.data as? DeviceInfo ?: return false
        val newData = newItem?.data as? DeviceInfo ?: return false
        if (oldItem?.type == ItemType2.GROUP_DEVICE && newItem?.type == ItemType2.GROUP_DEVICE) {
            //分组设备只比较名称
            return oldData.name == newData.name
        }
        //其他设备比较名称和到期时间
        return oldData.name == newData.name && oldData.expireTime == newData.expireTime
    }

    /**
     * Content matches only when types match and the data objects are equal by equals.
     */
    override fun areContentsTheSame(oldItem: DataWrapper?, newItem: DataWrapper?): Boolean {
        if (newItem?.type != oldItem?.type) {
            return false
        }
        return newItem?.data == oldItem?.data
    }

    /**
     * Fetches the next slice of ids; on failure the offset stays put and a toast shows the
     * message.
     */
    private fun loadMoreControlledDevices() {
        lifecycleOwner?.lifecycleScope?.launchWhenCreated {
            startLoadMore()
            // The slice is taken inside the coroutine, so it uses the offset current when the
            // coroutine runs.
            val pageBatch = getNextPageBatch()
            val deviceApi = ServiceLocator.get(
                "device",
                DeviceApi2::class.java
            )
            when (val result = deviceApi.getControlledDevices(pageBatch)) {
                is ApiResult.Failure -> {
                    loadMoreFailed(
                        result.code,
                        result.message
                    )
                    ToastUtils.showToastText(result.message)
                }

                is ApiResult.ErrorResult -> {
                    loadMoreFailed(
                        ApiErrorHelper.errorCode(result),
                        ApiErrorHelper.errorMessage(result)
                    )
                    ToastUtils.showToastText(ApiErrorHelper.errorMessage(result))
                }

                is ApiResult.Success -> {
                    val response = result.data()
                    // Controlled devices are filtered only by time left, not by container status
                    // or current device, and are wrapped as DEVICE rows.
                    val deviceItems = response.devices?.filter { it.alignLeftTime > 0 }
                        ?.map { DataWrapper(ItemType2.DEVICE, it) } ?: emptyList()
                    appendItems(deviceItems)
                    // The offset moves by ten whatever count came back; with 23 ids it goes 10,
                    // 20, 30, so the third request ends paging.
                    controlledOffset += 10
                    val finished = controlledOffset >= batchControlList.size
                    loadMoreFinished(!finished)
                }
            }
        }
    }

    private fun refreshControlledDevices() {
        lifecycleOwner?.lifecycleScope?.launchWhenCreated {
            startRefresh()
            // The offset is reset inside the coroutine, right before the first slice is taken.
            controlledOffset = 0
            val pageBatch = getNextPageBatch()
            val deviceApi = ServiceLocator.get(
                "device",
                DeviceApi2::class.java
            )
            when (val result = deviceApi.getControlledDevices(pageBatch)) {
                is ApiResult.Failure -> {
                    refreshFailed(
                        result.code,
                        result.message
                    )
                    ToastUtils.showToastText(result.message)
                }

                is ApiResult.ErrorResult -> {
                    refreshFailed(
                        ApiErrorHelper.errorCode(result),
                        ApiErrorHelper.errorMessage(result)
                    )
                    ToastUtils.showToastText(ApiErrorHelper.errorMessage(result))
                }

                is ApiResult.Success -> {
                    val response = result.data()
                    val deviceItems  = response.devices?.filter { it.alignLeftTime > 0 }
                        ?.map { DataWrapper(ItemType2.DEVICE, it) } ?: emptyList()
                    setItems(deviceItems)
                    controlledOffset += 10
                    val finished = controlledOffset >= batchControlList.size
                    refreshFinished(!finished)
                }
            }
        }
    }

    fun getSelectedGroupInfo(): MutableValueLiveData<DeviceGroupInfo> {
        return selectedGroupInfo
    }

    fun getDeviceId(): String? {
        return currentDeviceId
    }

    fun getDevicesCopy(): List<DeviceInfo> {
        // Returns a snapshot, so callers cannot change the presenter's list.
        return devices.toList()
    }

    /**
     * Replaces the ids in place; controlledOffset is left alone, and only refreshControlledDevices
     * resets it.
     */
    fun setBatchControlList(batchControlList: List<String>) {
        this.batchControlList.clear()
        this.batchControlList.addAll(batchControlList)
    }

    /**
     * Renames matching DEVICE rows in place by mutating their DeviceInfo and redrawing that row;
     * GROUP_DEVICE rows and events without nameChanged are ignored.
     */
    fun onDeviceNameChanged(event: ResponseDeviceInfo) {
        items.forEachIndexed { index, dataWrapper ->
            if (dataWrapper.type == ItemType2.DEVICE) {
                val deviceInfo = dataWrapper.data as? DeviceInfo ?: return@forEachIndexed
                if (deviceInfo.id == event.id && event.nameChanged) {
                    deviceInfo.name = event.name
                    adapter.notifyContentItemChanged(index)
                }
            }
        }
    }

    override fun attach(lifecycleOwner: LifecycleOwner) {
        super.attach(lifecycleOwner)
        if (!isInMainControl) {
            // The observer is tied to lifecycleOwner, and only group mode registers it.
            selectedGroupInfo.observe(lifecycleOwner, groupObserver)
        }
    }

    override fun detach() {
        if (!isInMainControl) {
            // The observer is removed before the base detach, matching the registration in attach.
            selectedGroupInfo.removeObserver(groupObserver)
        }
        super.detach()
    }
}
