/*
 * Searches device groups by name. search(keyword) fetches all non-default groups through the
 * device service in the lifecycle scope, keeps those whose name contains the keyword and shows
 * them as CONTENT items. Either failure type goes to refreshFailed with a toast, and success ends
 * with setItems and refreshFinished. Every search fetches the full list again instead of filtering
 * the items already held.
 */
package com.zy16163.cloudphone.plugin.device.presenter

import androidx.lifecycle.lifecycleScope
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.DataWrapper
import com.zy16163.cloudphone.core.DeviceService
import com.zy16163.cloudphone.core.ItemType2
import com.zy16163.cloudphone.core.MultiTypeAdapter
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.errorCode
import com.zy16163.cloudphone.core.errorMessage
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter

class GroupSearchPresenter(
    adapter: MultiTypeAdapter
) : RefreshLoadListDataPresenter<DataWrapper>(adapter) {

    private val TAG = "GroupSearchPresenter"

    fun search(keyword: String?) {
        // With no lifecycle owner the call does nothing at all, since startRefresh runs only
        // inside the launched coroutine.
        lifecycleOwner?.run {
            lifecycleScope.launchWhenCreated {
                startRefresh()
                // No force flag is passed here, so the service's default for it applies.
                when(val result = ServiceLocator.locate("device", DeviceService::class.java).getAllGroups(excludeDefault = true)) {
                    is ApiResult.Failure -> {
                        refreshFailed(result.code, result.message)
                        ToastUtils.showToastText(result.message)
                    }
                    is ApiResult.ErrorResult -> {
                        val errorCode = result.errorCode
                        val errorMessage = result.errorMessage
                        refreshFailed(errorCode, errorMessage)
                        ToastUtils.showToastText(errorMessage)
                    }
                    is ApiResult.Success -> {
                        val items = mutableListOf<DataWrapper>()
                        result.data.forEach {
                            // A null or empty keyword keeps every group. Otherwise matching is a
                            // case-sensitive substring check: for keyword "te", "Site" matches at
                            // index 2, but "Test" gives -1 and is dropped.
                            if (keyword.isNullOrEmpty() || it.name.indexOf(keyword) != -1) {
                                // Every match becomes CONTENT, so no HEADER or FOOTER items appear
                                // in search results.
                                items.add(DataWrapper(ItemType2.CONTENT, it))
                            }
                        }
                        setItems(items)
                        refreshFinished(true)
                    }
                }
            }
        }
    }

    override fun areItemsTheSame(oldItem: DataWrapper?, newItem: DataWrapper?): Boolean {
        return newItem?.type == oldItem?.type && newItem?.data == oldItem?.data
    }

    /**
     * Contents are equal exactly when the items are, meaning the same type and an equal wrapped
     * group.
     */
    override fun areContentsTheSame(oldItem: DataWrapper?, newItem: DataWrapper?): Boolean {
        return areItemsTheSame(oldItem, newItem)
    }
}
