/*
 * Loads authorization records for one order page by page and turns them into typed rows for a
 * multi-type list. The constructor flag picks which of two DeviceApi record queries both refresh
 * and loadMore call. refresh rebuilds the list as an order row, a title row when records exist,
 * and record rows, then resets the page counter. loadMore appends the next page's record rows and
 * advances the counter. Both mark the final record of the final page as a footer row, and the two
 * diff callbacks let the base presenter compare old and new rows.
 */
package com.zy16163.cloudphone.plugin.device.presenter

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.DataWrapper
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.MultiTypeAdapter
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.errorCode
import com.zy16163.cloudphone.core.errorMessage
import com.zy16163.cloudphone.core.getSize
import com.zy16163.cloudphone.api.device.data.AuthorizeRecordInfo
import com.zy16163.cloudphone.plugin.device.adapter.DeviceAuthorizeHistoryDetailAdapter.ItemType
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter

/**
 * Takes the adapter to drive and the order number sent with every record request; beAuthorized
 * false queries authorize records, true queries be-authorize records.
 */
class AuthorizeHistoryDetailPresenter(private val beAuthorized: Boolean,
                                      private val orderNo: String,
                                      adapter: MultiTypeAdapter) :
    RefreshLoadListDataPresenter<DataWrapper>(adapter) {
    /**
     * Number of records requested per call, by both refresh and loadMore.
     */
    private val pageSize = 20
    /**
     * Index of the most recently loaded page; refresh sets it to 0 and each successful loadMore
     * adds one.
     */
    private var currentPage = 0

    override fun loadMore() {
        super.loadMore()
        // Nothing loads when no lifecycle owner is attached, because the safe calls skip launch.
        lifecycleOwner?.lifecycleScope?.launch {
            startLoadMore()
            val cl = ServiceLocator.getService(DeviceApi::class.java)
            val result = if (!beAuthorized) {
                // Requests the page after the last loaded one, so the first load more after a
                // refresh asks for page 1.
                cl.getAuthorizeRecords(orderNo, currentPage + 1, pageSize)
            } else {
                cl.getBeAuthorizeRecords(orderNo, currentPage + 1, pageSize)
            }
            val data = when (result) {
                is ApiResult.Failure -> {
                    loadMoreFailed(result.code, result.message)
                    ToastUtils.showToastText(result.message)
                    // currentPage is left unchanged on failure, so the next loadMore asks for the
                    // same page again.
                    return@launch
                }

                is ApiResult.ErrorResult -> {
                    val code = result.errorCode()
                    val msg = result.errorMessage()
                    loadMoreFailed(code, msg)
                    ToastUtils.showToastText(msg)
                    return@launch
                }

                is ApiResult.Success -> result.data
            }
            val recordList = data.list
            // Computed before appendItems, so the record rows shown do not yet count this page; the
            // page is last once the loaded records plus these records reach the server total.
            val isLastPage = data.total <= items.count { it.data is AuthorizeRecordInfo } + recordList.getSize()
            // For example, with 20 record rows shown, 15 new records and a total of 35, isLastPage
            // is true and the fifteenth new row becomes the footer.
            val newData = ArrayList<DataWrapper>()
            if (!recordList.isNullOrEmpty()) {
                for (k in recordList.indices) {
                    val info = recordList[k]
                    // the last record of the last page is drawn as the footer
                    val type = if (isLastPage && (k == recordList.lastIndex)) {
                        ItemType.CONTENT_FOOTER.ordinal
                    } else {
                        ItemType.CONTENT_MIDDLE.ordinal
                    }
                    newData.add(DataWrapper(type, info))
                }
            }
            appendItems(newData)
            // Advanced only after the rows are appended, so a failed request above never skips a
            // page.
            currentPage++
            loadMoreFinished(!isLastPage)
        }
    }

    override fun refresh() {
        super.refresh()
        lifecycleOwner?.lifecycleScope?.launch {
            startRefresh()
            val cl = ServiceLocator.getService(DeviceApi::class.java)
            val result = if (!beAuthorized) {
                // A refresh always starts again from page 0 and replaces whatever was loaded
                // before.
                cl.getAuthorizeRecords(orderNo, 0, pageSize)
            } else {
                cl.getBeAuthorizeRecords(orderNo, 0, pageSize)
            }
            val data = when (result) {
                is ApiResult.Failure -> {
                    refreshFailed(result.code, result.message)
                    ToastUtils.showToastText(result.message)
                    return@launch
                }

                is ApiResult.ErrorResult -> {
                    val code = result.errorCode()
                    val msg = result.errorMessage()
                    refreshFailed(code, msg)
                    ToastUtils.showToastText(msg)
                    return@launch
                }

                is ApiResult.Success -> result.data
            }

            val recordList = data.list
            // For example, a total of 20 with 20 records returned makes this the last page, so
            // refreshFinished reports that there is nothing more to load.
            val isLastPage = data.total <= recordList.getSize()

            val newData = ArrayList<DataWrapper>()
            // The order row is added even when the order has no records.
            newData.add(
                DataWrapper(
                    ItemType.ORDER.ordinal,
                    data.accreditOrder
                )
            )
            if (!recordList.isNullOrEmpty()) {
                newData.add(
                    DataWrapper(
                        ItemType.TITLE.ordinal,
                        "设备详情"
                    )
                )
                for (k in recordList.indices) {
                    val info = recordList[k]
                    val type = if (isLastPage && (k == recordList.lastIndex)) {
                        ItemType.CONTENT_FOOTER.ordinal
                    } else {
                        ItemType.CONTENT_MIDDLE.ordinal
                    }
                    newData.add(DataWrapper(type, info))
                }
            }
            // setItems replaces the whole list, unlike appendItems in loadMore.
            setItems(newData)
            currentPage = 0
            refreshFinished(!isLastPage)
        }

    }

    /**
     * Rows of different types never match. Two record rows match only when id, canceled, endTime
     * and cancelTime all agree. Two non-record rows of the same type both cast to null, so they
     * always match.
     */
    override fun areItemsTheSame(oldItem: DataWrapper?, newItem: DataWrapper?): Boolean {
        if (oldItem?.type != newItem?.type) {
            return false
        }
        val oldInfo = oldItem?.data as? AuthorizeRecordInfo
        val newInfo = newItem?.data as? AuthorizeRecordInfo
        return oldInfo?.id == newInfo?.id &&
                oldInfo?.canceled == newInfo?.canceled &&
                oldInfo?.endTime == newInfo?.endTime &&
                oldInfo?.cancelTime == newInfo?.cancelTime
    }

    override fun areContentsTheSame(oldItem: DataWrapper?, newItem: DataWrapper?): Boolean {
        if (oldItem?.type != newItem?.type) {
            return false
        }
        // The order and title rows hold no record, so they compare by their own data.
        if (oldItem?.data !is AuthorizeRecordInfo) {
            return oldItem?.data == newItem?.data
        }
        val oldInfo = oldItem?.data as? AuthorizeRecordInfo
        val newInfo = newItem?.data as? AuthorizeRecordInfo
        // Two record rows of the same type count as having the same contents when their ids match.
        return oldInfo?.id == newInfo?.id
    }

}
