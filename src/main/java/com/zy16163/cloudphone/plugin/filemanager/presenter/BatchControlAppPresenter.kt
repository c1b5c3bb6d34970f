/*
 * Loads the apps installed on a given set of devices with a single request on each refresh and
 * turns the result into list rows. refresh runs in the lifecycle owner's coroutine scope: it calls
 * startRefresh and then listInstalledApps. A failure or error result is passed to refreshFailed
 * with its code and message, and the message is toasted. On success, each package becomes a
 * VIEW_TYPE_APP row, the list is submitted and refreshFinished(true) is called. The diff callbacks
 * compare rows by type and data.
 */
package com.zy16163.cloudphone.plugin.filemanager.presenter

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import com.zy16163.cloudphone.api.filemanager.data.BatchListAppParam
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.BatchControlAppAdapter
import com.zy16163.cloudphone.core.DataWrapper
import com.zy16163.cloudphone.core.FileManagerApi
import com.zy16163.cloudphone.core.MultiTypeAdapter
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.errorCode
import com.zy16163.cloudphone.core.errorMessage
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter

class BatchControlAppPresenter(adapter: MultiTypeAdapter,val devicesIdList: List<String>) : RefreshLoadListDataPresenter<DataWrapper>(adapter) {
    private var pageNumber = 0
    private val tag = "BatchControlAppPresenter"
    private val pageSize =20
    override fun refresh() {
        super.refresh()
        // If lifecycleOwner is null, only super.refresh() runs and no request is sent.
        lifecycleOwner?.lifecycleScope?.launch {
            startRefresh()
            val result = ServiceLocator.getService(FileManagerApi::class.java).listInstalledApps(
                BatchListAppParam(devicesIdList)
            )
            when (result) {
                is ApiResult.Failure -> {
                    refreshFailed(result.code, result.message)
                    ToastUtils.showToastText(result.message)
                }

                is ApiResult.ErrorResult -> {
                    val code = result.errorCode()
                    val message = result.errorMessage()
                    refreshFailed(code, message)
                    ToastUtils.showToastText(message)
                }

                is ApiResult.Success -> {
                    val data = result.data
                    val dataWrapper = mutableListOf<DataWrapper>()
                    // A null packageList leaves dataWrapper empty, so an empty list is submitted
                    // and the refresh still finishes as a success.
                    data.packageList?.forEach {
                        dataWrapper.add(DataWrapper(BatchControlAppAdapter.VIEW_TYPE_APP, it))

                    }
                    submitList(dataWrapper)
                    pageNumber = 0
                    refreshFinished(true)
                }
            }
        }

    }

    override fun areItemsTheSame(
        oldItem: DataWrapper?,
        newItem: DataWrapper?
    ): Boolean {
        // Items count as the same only when their contents match. Changed data is therefore
        // treated as a removed row plus a new one, not as an update.
        return this.areContentsTheSame(oldItem, newItem)
    }

    override fun areContentsTheSame(
        oldItem: DataWrapper?,
        newItem: DataWrapper?
    ): Boolean {
        // Equality uses type and data equals. Two null items compare equal, because null equals
        // null on both sides.
        return newItem?.type == oldItem?.type && (newItem?.data == oldItem?.data)
    }
}
