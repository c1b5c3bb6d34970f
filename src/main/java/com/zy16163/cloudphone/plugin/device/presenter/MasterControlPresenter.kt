/*
 * Pages a fixed list of device ids through a remote query and feeds the returned devices into a
 * refreshable list that can load more. setDeviceIds supplies the ids, refresh resets the offset
 * and replaces all items, and loadMore appends the next slice. Both share offset, which advances
 * by pageSize after each successful query, and both report whether ids remain. Failures go to the
 * base presenter's failure callbacks with a code and message, and a toast is shown.
 */
package com.zy16163.cloudphone.plugin.device.presenter

import androidx.lifecycle.lifecycleScope
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.DataWrapper
import com.zy16163.cloudphone.core.DeviceApi2
import com.zy16163.cloudphone.core.ItemType2
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.MultiTypeAdapter
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter

class MasterControlPresenter(adapter: MultiTypeAdapter) :
    RefreshLoadListDataPresenter<DataWrapper>(adapter) {

    private val tag9 = "MasterControlPresenter"

    private var deviceIds = listOf<String>()

    private var offset = 0

    private val pageSize = 20

    // Next page of device ids, starting at the current offset
    private fun getCurrentPageDeviceIds(): List<String> {
        // Once every id has been paged, this returns an empty slice, and that empty slice is still
        // passed to queryDevices.
        if (offset >= deviceIds.size) {
            return mutableListOf()
        }

        // The end index is clamped to the list size. With 45 ids and offset 40, 40 + 20 = 60 is at
        // least 45, so the slice is ids 40 to 44.
        val endIdx = if (offset + pageSize >= deviceIds.size) {
            deviceIds.size
        } else {
            offset + pageSize
        }

        return deviceIds.subList(offset, endIdx)
    }

    override fun loadMore() {
        super.loadMore()
        // With no lifecycle owner, nothing is launched even though super.loadMore() has already
        // run. launchWhenStarted holds the block until the owner is at least started.
        lifecycleOwner?.let { owner ->
            owner.lifecycleScope.launchWhenStarted {
                Logger2.log(tag9, "load more")
                startLoadMore()
                val deviceIdsSublist = getCurrentPageDeviceIds()
                val deviceApi = ServiceLocator.getService("device", DeviceApi2::class.java)
                when (val result = deviceApi.queryDevices(deviceIdsSublist)) {
                    is ApiResult.Failure -> {
                        loadMoreFailed(result.code, result.message)
                        ToastUtils.showToastText(result.message)
                    }

                    is ApiResult.ErrorResult -> {
                        loadMoreFailed(
                            ApiErrorHelper.getErrorCode(result),
                            ApiErrorHelper.getErrorMessage(result)
                        )
                        ToastUtils.showToastText(ApiErrorHelper.getErrorMessage(result))
                    }

                    is ApiResult.Success -> {
                        // If devices is null, it is treated as an empty page.
                        val deviceList = result.data.devices ?: listOf()
                        appendItems(deviceList.map {
                            DataWrapper(ItemType2.DEVICE, data = it)
                        })
                        // Offset grows by pageSize, not by the number of devices returned. With 45
                        // ids, the offsets go 0, 20, 40, 60, and 60 < 45 is false, so no more
                        // pages are reported.
                        offset += pageSize
                        loadMoreFinished(offset < deviceIds.size)
                    }
                }
            }
        }
    }

    override fun refresh() {
        super.refresh()
        lifecycleOwner?.let { owner ->
            owner.lifecycleScope.launchWhenStarted {
                Logger2.log(tag9, "refresh")
                startRefresh()
                // The offset is reset before slicing, so a refresh always queries the first page.
                offset = 0
                val deviceIdsSublist = getCurrentPageDeviceIds()
                val deviceApi = ServiceLocator.getService("device", DeviceApi2::class.java)
                when (val result = deviceApi.queryDevices(deviceIdsSublist)) {
                    is ApiResult.Failure -> {
                        refreshFailed(result.code, result.message)
                        ToastUtils.showToastText(result.message)
                    }

                    is ApiResult.ErrorResult -> {
                        refreshFailed(ApiErrorHelper.getErrorCode(result), ApiErrorHelper.getErrorMessage(result))
                        ToastUtils.showToastText(ApiErrorHelper.getErrorMessage(result))
                    }

                    is ApiResult.Success -> {
                        val deviceList = result.data.devices ?: listOf()
                        setItems(deviceList.map {
                            DataWrapper(ItemType2.DEVICE, data = it)
                        })
                        offset += pageSize
                        refreshFinished(offset < deviceIds.size)
                    }
                }
            }
        }
    }

    /**
     * Identity is the same check as full content, so an item whose data changed counts as a
     * different item rather than an updated one.
     */
    override fun areItemsTheSame(oldItem: DataWrapper?, newItem: DataWrapper?): Boolean {
        return areContentsTheSame(oldItem, newItem)
    }

    override fun areContentsTheSame(oldItem: DataWrapper?, newItem: DataWrapper?): Boolean {
        return newItem?.type == oldItem?.type && newItem?.data == oldItem?.data
    }

    /**
     * This only swaps the id list. Offset and items stay as they are until refresh runs.
     */
    fun setDeviceIds(deviceIds: List<String>) {
        Logger2.log(tag9, "set device id list with $deviceIds")
        this.deviceIds = deviceIds
    }
}
