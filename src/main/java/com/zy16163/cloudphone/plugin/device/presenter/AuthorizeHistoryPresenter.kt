/*
 * Loads a paged history of authorization orders, either those granted to the user or those the
 * user granted depending on beAuthorized, and turns them into one flat list of wrapped rows
 * grouped by the Chinese year-month text of each order's creation time. refresh fetches page 0 and
 * replaces the list; loadMore fetches page + 1 and rebuilds the whole list from the current live
 * items plus the new orders. Both run in the owner's lifecycle scope and report through the base
 * class start, finished and failed calls. Within each month the order rows are CONTENT_MIDDLE, and
 * the last one is CONTENT_FOOTER. The first month gets a TITLE header and each later month gets a
 * BIG_TITLE header. The two diff callbacks let the adapter tell header rows and order rows apart
 * when the list is replaced.
 */
package com.zy16163.cloudphone.plugin.device.presenter

import androidx.lifecycle.lifecycleScope
import com.zy16163.cloudphone.api.device.data.AuthorizeOrderInfo
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.DataWrapper
import com.zy16163.cloudphone.core.DateUtils
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.MultiTypeAdapter
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.getSize
import com.zy16163.cloudphone.plugin.device.adapter.DeviceAuthorizeHistoryAdapter
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter

class AuthorizeHistoryPresenter(
    val beAuthorized: Boolean,
    adapter: MultiTypeAdapter,
) : RefreshLoadListDataPresenter<DataWrapper>(adapter) {

    /**
     * Index of the last page loaded successfully. refresh sets it to 0 and each successful
     * loadMore raises it by one.
     */
    private var page = 0
    private val pageSize = 20

    override fun loadMore() {
        super.loadMore()
        lifecycleOwner?.lifecycleScope?.launchWhenCreated {
            startLoadMore()
            when (val result = if (beAuthorized) {
                // Requests the page after the last one loaded, so after a refresh the first
                // loadMore asks for page 1 and then sets page to 1.
                ServiceLocator.getService(DeviceApi::class.java).getBeAuthorizedHistory(page + 1, pageSize)
            } else {
                ServiceLocator.getService(DeviceApi::class.java).getAuthorizeHistory(page + 1, pageSize)
            }) {
                is ApiResult.Failure -> {
                    // A failure leaves page unchanged, so the next loadMore requests the same page
                    // again.
                    loadMoreFailed(result.code, result.message)
                    ToastUtils.showToastText(result.message)
                }
                is ApiResult.ErrorResult -> {
                    val code = ApiErrorHelper.code(result)
                    val message = ApiErrorHelper.message(result)
                    loadMoreFailed(code, message)
                    ToastUtils.showToastText(message)
                }
                is ApiResult.Success -> {
                    val info = result.data
                    val orderList = info.list
                    // An empty page or a reached total both stop further loading. For example,
                    // total 45 with 40 orders shown and 5 received is finished.
                    val isFinished = orderList.getSize() == 0
                            || info.total <= items.count { it.data is AuthorizeOrderInfo } + orderList.getSize()
                    // A null or empty page adds no rows, but page is still raised below.
                    if (orderList?.isNotEmpty() == true) {
                        appendItems(buildLoadMoreItems(orderList))
                    }
                    page++
                    loadMoreFinished(!isFinished)
                }
            }
        }
    }

    /**
     * Copies the current live items and then appends the new orders, so the result is the full
     * list rather than only the new rows.
     */
    private fun buildLoadMoreItems(orderList: List<AuthorizeOrderInfo>): List<DataWrapper> {
        val newItems = mutableListOf<DataWrapper>()
        liveItems.value?.let {
            newItems.addAll(it)
        }
        // With no new orders, or no existing items, the copied items come back without any of the
        // new orders.
        if (orderList.isEmpty() || newItems.isEmpty()) return newItems
        //拼接跨页面数据
        val lastItem = newItems.last().data
        // Joins the new page to the old one. If the first new order is in a different month, the
        // old footer stays and a BIG_TITLE row starts the new month. If it is in the same month,
        // the old last row is turned into a middle row.
        if (lastItem is AuthorizeOrderInfo) {
            if (DateUtils.formatChineseYearMonth(lastItem.createTimeInMills) != DateUtils.formatChineseYearMonth(orderList[0].createTimeInMills)) {
                //新一页的第一个数据是另一个月，新增一个大标题
                newItems.add(
                    DataWrapper(
                        DeviceAuthorizeHistoryAdapter.ItemType.BIG_TITLE.ordinal,
                        DateUtils.formatChineseYearMonth(orderList[0].createTimeInMills)
                    )
                )
            } else {
                // The existing list always ends with a CONTENT_FOOTER row for its last order. That
                // row is replaced so the month continues into the new page.
                newItems.removeLast()
                newItems.add(
                    DataWrapper(
                        DeviceAuthorizeHistoryAdapter.ItemType.CONTENT_MIDDLE.ordinal, lastItem
                    ), //数据合并
                )
            }
        }
        // Each pass emits order i - 1 exactly once. When the month changes between i - 1 and i,
        // order i - 1 closes its month as a footer and a header opens the next one. For months
        // Mar, Mar, Feb the passes give Mar middle, then Mar footer and a Feb title, and the code
        // after the loop adds Feb footer. With one order the range 1..0 is empty and the loop is
        // skipped.
        for (i in 1..orderList.lastIndex) {
            if (DateUtils.formatChineseYearMonth(orderList[i].createTimeInMills) != DateUtils.formatChineseYearMonth(orderList[i - 1].createTimeInMills)) {
                newItems.add(
                    DataWrapper(
                        DeviceAuthorizeHistoryAdapter.ItemType.CONTENT_FOOTER.ordinal,
                        orderList[i - 1]
                    )
                )
                newItems.add(
                    DataWrapper(
                        DeviceAuthorizeHistoryAdapter.ItemType.BIG_TITLE.ordinal,
                        DateUtils.formatChineseYearMonth(orderList[i].createTimeInMills)
                    )
                )
            } else {
                newItems.add(
                    DataWrapper(
                        DeviceAuthorizeHistoryAdapter.ItemType.CONTENT_MIDDLE.ordinal,
                        orderList[i - 1]
                    )
                )
            }
        }
        //补充最后一个数据
        newItems.add(
            DataWrapper(DeviceAuthorizeHistoryAdapter.ItemType.CONTENT_FOOTER.ordinal, orderList.last())
        )
        return newItems
    }

    override fun refresh() {
        super.refresh()
        lifecycleOwner?.lifecycleScope?.launchWhenCreated {
            startRefresh()
            when (val result = if (beAuthorized) {
                ServiceLocator.getService(DeviceApi::class.java).getBeAuthorizedHistory(0, pageSize)
            } else {
                ServiceLocator.getService(DeviceApi::class.java).getAuthorizeHistory(0, pageSize)
            }) {
                is ApiResult.Failure -> {
                    refreshFailed(result.code, result.message)
                    ToastUtils.showToastText(result.message)
                }
                is ApiResult.ErrorResult -> {
                    val code = ApiErrorHelper.code(result)
                    val message = ApiErrorHelper.message(result)
                    refreshFailed(code, message)
                    ToastUtils.showToastText(message)
                }
                is ApiResult.Success -> {
                    val info = result.data
                    val orderList = info.list
                    // The first page alone covers everything when the total is no more than its
                    // size, for example a total of 15 with 15 orders received.
                    val isFinished = info.total <= orderList.getSize()
                    // When the first page is empty, the list is not replaced, so the previously
                    // shown rows remain.
                    if (orderList?.isNotEmpty() == true) {
                        setItems(buildRefreshItems(orderList))
                    }
                    // Brings page back to 0 so the next loadMore requests page 1.
                    page = 0
                    refreshFinished(!isFinished)
                }
            }
        }
    }

    private fun buildRefreshItems(orderList: List<AuthorizeOrderInfo>): List<DataWrapper> {
        val newItems = mutableListOf<DataWrapper>()
        if (orderList.isEmpty()) return newItems
        //添加一个小标题（头）
        newItems.add(
            DataWrapper(
                DeviceAuthorizeHistoryAdapter.ItemType.TITLE.ordinal,
                DateUtils.formatChineseYearMonth(orderList[0].createTimeInMills)
            ),
        )
        // Month changes after the first one use BIG_TITLE, while the first month gets TITLE. The
        // emission rules are the same as in buildLoadMoreItems.
        for (i in 1..orderList.lastIndex) {
            if (DateUtils.formatChineseYearMonth(orderList[i].createTimeInMills) != DateUtils.formatChineseYearMonth(orderList[i - 1].createTimeInMills)) {
                newItems.add(
                    DataWrapper(
                        DeviceAuthorizeHistoryAdapter.ItemType.CONTENT_FOOTER.ordinal,
                        orderList[i - 1]
                    )
                )
                newItems.add(
                    DataWrapper(
                        DeviceAuthorizeHistoryAdapter.ItemType.BIG_TITLE.ordinal,
                        DateUtils.formatChineseYearMonth(orderList[i].createTimeInMills)
                    )
                )
            } else {
                newItems.add(
                    DataWrapper(
                        DeviceAuthorizeHistoryAdapter.ItemType.CONTENT_MIDDLE.ordinal,
                        orderList[i - 1]
                    )
                )
            }
        }
        //补充最后一个数据
        newItems.add(
            DataWrapper(
                DeviceAuthorizeHistoryAdapter.ItemType.CONTENT_FOOTER.ordinal,
                orderList.last()
            )
        )
        return newItems
    }

    // The built list already holds the existing items, so it replaces them instead of appending
    override fun appendItems(list: List<DataWrapper>?) {
        // A null list is ignored and the shown items stay as they are.
        if (list != null) {
            setItems(list)
        }
    }

    /**
     * Headers compare on type and month text, because every order field reads null for them.
     */
    override fun areContentsTheSame(oldItem: DataWrapper?, newItem: DataWrapper?): Boolean {
        // For two order rows the data objects need not be equal, because only the listed fields
        // are compared. A type change, such as a footer turning into a middle row, makes the
        // contents differ so the row is bound again.
        return oldItem?.type == newItem?.type
                && (oldItem?.data is AuthorizeOrderInfo || oldItem?.data == newItem?.data)
                && (oldItem?.data as? AuthorizeOrderInfo)?.id == (newItem?.data as? AuthorizeOrderInfo)?.id
                && (oldItem?.data as? AuthorizeOrderInfo)?.orderNo == (newItem?.data as? AuthorizeOrderInfo)?.orderNo
                && (oldItem?.data as? AuthorizeOrderInfo)?.createTime == (newItem?.data as? AuthorizeOrderInfo)?.createTime
                && (oldItem?.data as? AuthorizeOrderInfo)?.startTime == (newItem?.data as? AuthorizeOrderInfo)?.startTime
                && (oldItem?.data as? AuthorizeOrderInfo)?.endTime == (newItem?.data as? AuthorizeOrderInfo)?.endTime
                && (oldItem?.data as? AuthorizeOrderInfo)?.accreditCount == (newItem?.data as? AuthorizeOrderInfo)?.accreditCount
    }

    /**
     * Header rows have no order, so both ids read null, and any two headers of the same type count
     * as the same item. areContentsTheSame then compares their month text.
     */
    override fun areItemsTheSame(oldItem: DataWrapper?, newItem: DataWrapper?): Boolean {
        return oldItem?.type == newItem?.type
                && (oldItem?.data as? AuthorizeOrderInfo)?.id == (newItem?.data as? AuthorizeOrderInfo)?.id
    }

}
