/*
 * Loads the user's order history page by page and turns it into a sectioned list with one section
 * per month: a title item holding the formatted month text, a middle item for each order except
 * the month's last, and a footer item for the month's last order. refresh fetches the first page
 * and replaces all items with setItems. loadMore sends the orderId of the last shown order as a
 * cursor, merges the new page into the current liveItems through appendOrderItems, and hands the
 * merged list to submitList. Both report whether more pages may exist by comparing the page length
 * with pageSize.
 */
package com.zy16163.cloudphone.plugin.mine.presenter

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import com.zy16163.cloudphone.api.data.OrderInfo
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.DataWrapper
import com.zy16163.cloudphone.core.DateUtils
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.OrderApi
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.plugin.mine.adapter.HistoryOrderAdapter
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter

class HistoryOrderListPresenter(adapter: HistoryOrderAdapter) :
    RefreshLoadListDataPresenter<DataWrapper>(adapter) {

    private val logTag = "HistoryOrderListPresenter"

    /**
     * Number of orders requested per page. A page with at least this many orders signals that
     * another page may exist.
     */
    private val pageSize = 20

    /**
     * Gives the same answer as areItemsTheSame. Titles match when both are titles with equal text;
     * other items match when their types are equal and their OrderInfo ids are equal. A footer
     * that turns into a middle item therefore counts as changed.
     */
    override fun areContentsTheSame(
        oldItem: DataWrapper?,
        newItem: DataWrapper?
    ): Boolean {
        // Title items carry the month text, all other items carry an OrderInfo
        return if (oldItem?.type == HistoryOrderAdapter.ItemType.TITLE.hashCode()) {
            // Here oldItem is smart-cast to non-null, because oldItem?.type equalled a non-null
            // Int.
            if (newItem?.type == oldItem.type &&
                oldItem.data as? String == newItem.data as? String
            ) {
                return true
            }
            false
        } else {
            if (oldItem?.type != newItem?.type) {
                return false
            }
            val oldOrderInfo = oldItem?.data as? OrderInfo
            val newOrderInfo = newItem?.data as? OrderInfo
            // When both items are null, or neither holds an OrderInfo, both ids are null and the
            // items count as equal.
            return oldOrderInfo?.id == newOrderInfo?.id
        }
    }

    /**
     * Items are identified by type plus order id, so a change to other OrderInfo fields under the
     * same id and type is invisible to both diff callbacks.
     */
    override fun areItemsTheSame(
        oldItem: DataWrapper?,
        newItem: DataWrapper?
    ): Boolean {
        return if (oldItem?.type == HistoryOrderAdapter.ItemType.TITLE.hashCode()) {
            if (newItem?.type == oldItem.type &&
                oldItem.data as? String == newItem.data as? String
            ) {
                return true
            }
            false
        } else {
            if (oldItem?.type != newItem?.type) {
                return false
            }
            val oldOrderInfo = oldItem?.data as? OrderInfo
            val newOrderInfo = newItem?.data as? OrderInfo
            return oldOrderInfo?.id == newOrderInfo?.id
        }
    }

    /**
     * Builds a fresh sectioned list from a first page. Example with orders o0 and o1 in month A
     * and o2 in month B: Title(A) is added first. At i=1 the months match, so Middle(o0) is added.
     * At i=2 the month changes, so Footer(o1) and Title(B) are added. The closing step adds
     * Footer(o2). Months that are not contiguous in the input produce more than one section for
     * the same month.
     */
    private fun buildOrderItems(orderInfoList: List<OrderInfo>): MutableList<DataWrapper> {
        val targetList = mutableListOf<DataWrapper>()

        // An empty page yields no items at all, not even a title.
        if (orderInfoList.isEmpty()) {
            return targetList
        }

        targetList.add(
            DataWrapper(
                type = HistoryOrderAdapter.ItemType.TITLE.hashCode(),
                data = DateUtils.formatChineseYearMonth(orderInfoList[0].paidTimeMillis)
            )
        )
        // Each loop step emits the item for the previous order, so the last order is never handled
        // inside the loop and is always closed by the footer added after it.
        if (orderInfoList.size > 1) {
            for (i in 1..orderInfoList.lastIndex) {
                // Months are compared by their formatted text. Two orders share a section exactly
                // when formatChineseYearMonth returns the same string for both.
                if (DateUtils.formatChineseYearMonth(orderInfoList[i].paidTimeMillis) !=
                    DateUtils.formatChineseYearMonth(orderInfoList[i - 1].paidTimeMillis)
                ) {
                    targetList.add(
                        DataWrapper(
                            type = HistoryOrderAdapter.ItemType.CONTENT_FOOTER.hashCode(),
                            data = orderInfoList[i - 1]
                        )
                    )

                    targetList.add(
                        DataWrapper(
                            type = HistoryOrderAdapter.ItemType.TITLE.hashCode(),
                            data = DateUtils.formatChineseYearMonth(orderInfoList[i].paidTimeMillis)
                        )
                    )
                } else {
                    targetList.add(
                        DataWrapper(
                            type = HistoryOrderAdapter.ItemType.CONTENT_MIDDLE.hashCode(),
                            data = orderInfoList[i - 1]
                        )
                    )
                }
            }
        }
        targetList.add(
            DataWrapper(
                type = HistoryOrderAdapter.ItemType.CONTENT_FOOTER.hashCode(),
                data = orderInfoList.last()
            )
        )
        return targetList
    }

    /**
     * Returns a copy of the current items with the new page merged onto the end, joining the two
     * at the month boundary. Example: the list ends with Footer(o5) in month B, and the page holds
     * o6 in B and o7 in C. Footer(o5) becomes Middle(o5). At i=1 the month changes, so Footer(o6)
     * and Title(C) are added. The closing step adds Footer(o7).
     */
    private fun appendOrderItems(orderInfoList: List<OrderInfo>): List<DataWrapper> {
        val targetList = mutableListOf<DataWrapper>()

        val currentDataList = liveItems.value
        if (currentDataList != null) {
            targetList.addAll(currentDataList)
        }

        if (orderInfoList.isEmpty()) {
            return targetList
        }

        if (targetList.isEmpty()) {
            return targetList
        }

        val lastItem = targetList.last()

        // The last item is normally a footer carrying an OrderInfo. If it carries none, no title
        // or replacement is added and the new orders follow directly.
        val lastOrderInfo = lastItem.data as? OrderInfo

        if (lastOrderInfo != null) {
            if (DateUtils.formatChineseYearMonth(lastOrderInfo.paidTimeMillis) !=
                DateUtils.formatChineseYearMonth(orderInfoList[0].paidTimeMillis)
            ) {
                // The new page starts a different month, so the old footer stays and a new section
                // is opened.
                targetList.add(
                    DataWrapper(
                        type = HistoryOrderAdapter.ItemType.TITLE.hashCode(),
                        data = DateUtils.formatChineseYearMonth(orderInfoList[0].paidTimeMillis)
                    )
                )
            } else {
                // Same month continues: the former footer becomes a middle item
                targetList.removeLast()

                targetList.add(
                    DataWrapper(
                        type = HistoryOrderAdapter.ItemType.CONTENT_MIDDLE.hashCode(),
                        data = lastOrderInfo
                    )
                )
            }
        }

        // Same pairwise walk as in buildOrderItems: each step emits the previous order as a middle
        // item or as a footer followed by a new title.
        if (orderInfoList.size > 1) {
            for (i in 1..orderInfoList.lastIndex) {
                if (DateUtils.formatChineseYearMonth(orderInfoList[i].paidTimeMillis) !=
                    DateUtils.formatChineseYearMonth(orderInfoList[i - 1].paidTimeMillis)
                ) {
                    targetList.add(
                        DataWrapper(
                            type = HistoryOrderAdapter.ItemType.CONTENT_FOOTER.hashCode(),
                            data = orderInfoList[i - 1]
                        )
                    )

                    targetList.add(
                        DataWrapper(
                            type = HistoryOrderAdapter.ItemType.TITLE.hashCode(),
                            data = DateUtils.formatChineseYearMonth(orderInfoList[i].paidTimeMillis)
                        )
                    )
                } else {
                    targetList.add(
                        DataWrapper(
                            type = HistoryOrderAdapter.ItemType.CONTENT_MIDDLE.hashCode(),
                            data = orderInfoList[i - 1]
                        )
                    )
                }
            }
        }

        targetList.add(
            DataWrapper(
                type = HistoryOrderAdapter.ItemType.CONTENT_FOOTER.hashCode(),
                data = orderInfoList.last()
            )
        )
        return targetList
    }

    /**
     * The list received is the complete merged list from appendOrderItems rather than only the new
     * rows, so it replaces the current items whole. A null list is ignored.
     */
    override fun appendItems(list: List<DataWrapper>?) {
        if (list != null) {
            submitList(list)
            Logger2.log(logTag, "dataList size: ${liveItems.value?.size}")
        }
    }

    override fun refresh() {
        super.refresh()

        // Without a lifecycle owner no request is made and startRefresh is never called.
        lifecycleOwner?.let {
            it.lifecycleScope.launch {
                startRefresh()
                // No cursor is passed, so this fetches the newest page.
                when (val result =
                    ServiceLocator.donate(OrderApi::class.java)
                        .getOrderList(pageSize)) {
                    is ApiResult.Failure -> {
                        Logger2.log(
                            logTag,
                            "get order list info error, code: ${result.code}, msg: ${result.message}"
                        )
                        // Both failure kinds follow the same path: log the error, report it
                        // through refreshFailed, then show the message as a toast.
                        refreshFailed(code = result.code, msg = result.message)
                        ToastUtils.showToastText(result.message)
                    }

                    is ApiResult.ErrorResult -> {
                        Logger2.log(
                            logTag,
                            "get order list info error, code: ${
                                ApiErrorHelper.errorCode(result)
                            }, msg: ${ApiErrorHelper.errorMessage(result)}"
                        )
                        refreshFailed(
                            code = ApiErrorHelper.errorCode(result),
                            msg = ApiErrorHelper.errorMessage(result)
                        )
                        ToastUtils.showToastText(ApiErrorHelper.errorMessage(result))
                    }

                    is ApiResult.Success<*> -> {
                        // The unchecked cast assumes getOrderList yields a List of OrderInfo on
                        // success.
                        val orderInfoList = result.data as List<OrderInfo>
                        setItems(buildOrderItems(orderInfoList))

                        // Exactly 20 orders give hasMore true, so the following loadMore may
                        // return an empty page.
                        refreshFinished(
                            hasMore = orderInfoList.size >= pageSize
                        )
                    }
                }

            }
        }
    }

    /**
     * Pages through the history using the orderId of the last displayed order as a cursor, while
     * diffing compares the id field.
     */
    override fun loadMore() {
        super.loadMore()

        lifecycleOwner?.let {
            it.lifecycleScope.launch {
                startLoadMore()

                val currentDataList = liveItems.value
                val currentLastData = currentDataList?.last()

                val currentLastOrderInfo = currentLastData?.data as? OrderInfo

                // The last item must carry an OrderInfo, which is true when it is a footer built
                // by buildOrderItems or appendOrderItems.
                if (currentLastOrderInfo == null) {
                    return@launch
                } else {
                    // A null orderId means no request is sent.
                    currentLastOrderInfo.orderId?.let { lastOrderId ->
                        when (val result =
                            ServiceLocator.donate(OrderApi::class.java)
                                .getOrderList(pageSize, lastOrderId)) {
                            is ApiResult.Failure -> {
                                Logger2.log(
                                    logTag,
                                    "get order list info error, code: ${result.code}" +
                                            ", msg: ${result.message}"
                                )
                                loadMoreFailed(
                                    code = result.code,
                                    msg = result.message
                                )
                                ToastUtils.showToastText(
                                    result.message
                                )
                            }

                            is ApiResult.ErrorResult -> {
                                Logger2.log(
                                    logTag,
                                    "get order list info error, code: ${ApiErrorHelper.errorCode(result)}" +
                                            ", msg: ${ApiErrorHelper.errorMessage(result)}"
                                )
                                loadMoreFailed(
                                    code = ApiErrorHelper.errorCode(result),
                                    msg = ApiErrorHelper.errorMessage(result)
                                )
                                ToastUtils.showToastText(
                                    ApiErrorHelper.errorMessage(result)
                                )
                            }

                            is ApiResult.Success<*> -> {
                                val orderInfoList = result.data as List<OrderInfo>
                                // An empty page leaves the list unchanged. loadMoreFinished still
                                // runs with hasMore false, because 0 is below pageSize.
                                if (orderInfoList.isNotEmpty()) {
                                    appendItems(appendOrderItems(orderInfoList))
                                }

                                loadMoreFinished(
                                    hasMore = orderInfoList.size >= pageSize
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
