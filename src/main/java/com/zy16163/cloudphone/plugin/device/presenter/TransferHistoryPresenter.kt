/*
 * Shows a paged transfer history as a list grouped by month, with each group made of a title row,
 * middle rows and one footer row. refresh() loads page 0 and rebuilds the whole list through
 * buildRefreshItems. loadMore() loads the page after pageIndex and joins it onto the current list
 * through mergeWithExisting. Both coroutines share pageIndex, so loadMore is only correct after a
 * refresh has set it. The diff callbacks tell rows apart by row type plus entry id.
 */
package com.zy16163.cloudphone.plugin.device.presenter

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.DataWrapper
import com.zy16163.cloudphone.core.DateUtils
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.MultiTypeAdapter
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.errorCode
import com.zy16163.cloudphone.core.errorMessage
import com.zy16163.cloudphone.core.getSize
import com.zy16163.cloudphone.api.device.data.TransferHistoryInfo
import com.zy16163.cloudphone.plugin.device.adapter.DeviceTransferHistoryAdapter
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter

class TransferHistoryPresenter(adapter: MultiTypeAdapter) : RefreshLoadListDataPresenter<DataWrapper>(adapter) {
    /**
     * Index of the last page already shown; refresh resets it to 0 and each successful loadMore
     * adds one.
     */
    private var pageIndex = 0
    /**
     * Both requests ask for this many entries, and a page at least this long is taken to mean more
     * may follow.
     */
    private val pageSize = 20

    /**
     * Title rows hold a String, so both casts give null ids and any two title rows count as the
     * same item; history rows match on id.
     */
    override fun areItemsTheSame(oldItem: DataWrapper?, newItem: DataWrapper?): Boolean {
        return oldItem?.type == newItem?.type && (oldItem?.data as? TransferHistoryInfo)
            ?.id == (newItem?.data as? TransferHistoryInfo)?.id
    }

    /**
     * Beyond the identity checks, this also compares the detail list, update time and title text,
     * so a renamed title or an edited entry is rebound in place.
     */
    override fun areContentsTheSame(oldItem: DataWrapper?, newItem: DataWrapper?): Boolean {
        return oldItem?.type == newItem?.type && (oldItem?.data as? TransferHistoryInfo)
            ?.id == (newItem?.data as? TransferHistoryInfo)?.id && (oldItem?.data as? TransferHistoryInfo)
            ?.transferDetailList == (newItem?.data as? TransferHistoryInfo)?.transferDetailList && (oldItem?.data as? TransferHistoryInfo)
            ?.updateTime == (newItem?.data as? TransferHistoryInfo)?.updateTime && (oldItem?.data as? String) == (newItem?.data as? String)
    }

    override fun loadMore() {
        super.loadMore()
        lifecycleOwner?.lifecycleScope?.launch {
            startLoadMore()
            // Requests the page after the last one loaded, using the same page size as refresh.
            val result = ServiceLocator.get(DeviceApi::class.java).getTransferHistory(pageIndex + 1, pageSize)
            // On a failure or error result, this reports the code and message, shows a toast and
            // leaves the coroutine, so pageIndex is not advanced.
            val res = when (result) {
                is ApiResult.Failure -> {
                    loadMoreFailed(result.code, result.message)
                    ToastUtils.showToastText(result.message)
                    return@launch
                }
                is ApiResult.ErrorResult -> {
                    val code = result.errorCode()
                    val message = result.errorMessage()
                    loadMoreFailed(code, message)
                    ToastUtils.showToastText(message)
                    return@launch
                }
                else -> (result as ApiResult.Success).data
            }
            // An empty page leaves the list untouched, since mergeWithExisting would only copy it
            // back.
            if (res.isNotEmpty()) {
                appendItems(mergeWithExisting(res))
            }
            // This advances even when the page was empty, so the next call asks for the following
            // page.
            pageIndex++
            loadMoreFinished(res.getSize() >= pageSize)
        }
    }

    /**
     * mergeWithExisting already returns the old rows plus the new ones, so appending here replaces
     * the whole list instead of adding to it.
     */
    override fun appendItems(list: List<DataWrapper>?) {
        if (list != null) {
            setItems(list)
        }
    }

    override fun refresh() {
        super.refresh()
        lifecycleOwner?.lifecycleScope?.launch {
            startRefresh()
            // Always starts from page 0 and ignores the current pageIndex.
            val result = ServiceLocator.get(DeviceApi::class.java).getTransferHistory(0, pageSize)
            val res = when (result) {
                is ApiResult.Failure -> {
                    refreshFailed(result.code, result.message)
                    ToastUtils.showToastText(result.message)
                    return@launch
                }
                is ApiResult.ErrorResult -> {
                    val code = result.errorCode()
                    val message = result.errorMessage()
                    refreshFailed(code, message)
                    ToastUtils.showToastText(message)
                    return@launch
                }
                else -> (result as ApiResult.Success).data
            }
            // This replaces all rows; an empty result gives an empty list.
            submitList(buildRefreshItems(res))
            pageIndex = 0
            refreshFinished(res.getSize() >= pageSize)
        }
    }

    /**
     * Walks the entries in order and opens a TITLE row whenever the month text changes. For months
     * Mar, Mar, Feb the rows are TITLE Mar, MIDDLE e0, FOOTER e1, TITLE Feb, FOOTER e2.
     */
    private fun buildRefreshItems(transferHistoryInfoList: List<TransferHistoryInfo>): List<DataWrapper> {
        val temp = ArrayList<DataWrapper>()

        if (transferHistoryInfoList.isNotEmpty()) {
            temp.add(
                DataWrapper(
                    DeviceTransferHistoryAdapter.ItemType.TITLE.hashCode(),
                    DateUtils.formatChineseYearMonth(transferHistoryInfoList[0].updateTimeInMills)
                )
            )

            if (transferHistoryInfoList.size > 1) {
                // Each pass decides the role of entry i-1 by comparing its month with entry i. The
                // last entry is handled after the loop.
                for (i in 1..transferHistoryInfoList.lastIndex) {
                    if (DateUtils.formatChineseYearMonth(transferHistoryInfoList[i].updateTimeInMills) != DateUtils.formatChineseYearMonth(
                            transferHistoryInfoList[i - 1].updateTimeInMills
                        )
                    ) {
                        // Entry i-1 ends its month, so it becomes the footer, and a title for
                        // entry i's month follows it.
                        temp.add(
                            DataWrapper(
                                DeviceTransferHistoryAdapter.ItemType.CONTENT_FOOTER.hashCode(),
                                transferHistoryInfoList[i - 1]
                            )
                        )
                        temp.add(
                            DataWrapper(
                                DeviceTransferHistoryAdapter.ItemType.TITLE.hashCode(),
                                DateUtils.formatChineseYearMonth(transferHistoryInfoList[i].updateTimeInMills)
                            )
                        )
                    } else {
                        temp.add(
                            DataWrapper(
                                DeviceTransferHistoryAdapter.ItemType.CONTENT_MIDDLE.hashCode(),
                                transferHistoryInfoList[i - 1]
                            )
                        )
                    }
                }
            }

            // The last entry always closes the final group; with a single entry the result is just
            // a title and a footer.
            temp.add(
                DataWrapper(
                    DeviceTransferHistoryAdapter.ItemType.CONTENT_FOOTER.hashCode(),
                    transferHistoryInfoList.last()
                )
            )
        }
        return temp
    }

    /**
     * Continues the grouping from the rows already shown and returns the full list. The existing
     * last row must be a footer whose entry shows which month is still open.
     */
    private fun mergeWithExisting(transferHistoryInfoList: List<TransferHistoryInfo>): List<DataWrapper> {
        val temp = ArrayList<DataWrapper>()
        // Copies the current rows so the merged list can be built without changing liveItems.
        liveItems.value?.let {
            temp.addAll(it)
        }
        // If nothing is shown yet, no new rows are added and the current empty list is returned.
        if (transferHistoryInfoList.isNotEmpty() && temp.isNotEmpty()) {
            (temp.last().data as? TransferHistoryInfo)?.let {
                // If the new page starts a different month, the old footer stays and a new title
                // opens. Otherwise the old footer is turned back into a middle row so the group
                // continues.
                if (DateUtils.formatChineseYearMonth(it.updateTimeInMills) != DateUtils.formatChineseYearMonth(
                        transferHistoryInfoList[0].updateTimeInMills
                    )
                ) {
                    temp.add(
                        DataWrapper(
                            DeviceTransferHistoryAdapter.ItemType.TITLE.hashCode(),
                            DateUtils.formatChineseYearMonth(transferHistoryInfoList[0].updateTimeInMills)
                        )
                    )
                } else {
                    // same month as the last loaded entry: it is no longer the group's footer
                    temp.removeLast()
                    temp.add(
                        DataWrapper(
                            DeviceTransferHistoryAdapter.ItemType.CONTENT_MIDDLE.hashCode(),
                            it
                        )
                    )
                }
            }

            // Same pairwise pass as buildRefreshItems, applied to the new page only.
            if (transferHistoryInfoList.size > 1) {
                for (i in 1..transferHistoryInfoList.lastIndex) {
                    if (DateUtils.formatChineseYearMonth(transferHistoryInfoList[i].updateTimeInMills) != DateUtils.formatChineseYearMonth(
                            transferHistoryInfoList[i - 1].updateTimeInMills
                        )
                    ) {
                        temp.add(
                            DataWrapper(
                                DeviceTransferHistoryAdapter.ItemType.CONTENT_FOOTER.hashCode(),
                                transferHistoryInfoList[i - 1]
                            )
                        )
                        temp.add(
                            DataWrapper(
                                DeviceTransferHistoryAdapter.ItemType.TITLE.hashCode(),
                                DateUtils.formatChineseYearMonth(transferHistoryInfoList[i].updateTimeInMills)
                            )
                        )
                    } else {
                        temp.add(
                            DataWrapper(
                                DeviceTransferHistoryAdapter.ItemType.CONTENT_MIDDLE.hashCode(),
                                transferHistoryInfoList[i - 1]
                            )
                        )
                    }
                }
            }

            // The last new entry becomes the footer, which lets the next merge reopen its month if
            // needed.
            temp.add(
                DataWrapper(
                    DeviceTransferHistoryAdapter.ItemType.CONTENT_FOOTER.hashCode(),
                    transferHistoryInfoList.last()
                )
            )
        }

        return temp
    }
}
