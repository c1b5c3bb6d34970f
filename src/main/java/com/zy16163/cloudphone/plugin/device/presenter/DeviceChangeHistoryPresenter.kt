/*
 * Builds the device change history list shown by a refresh-and-load-more list, grouping records by
 * year and month. refresh and loadMore each fetch one page from DeviceApi inside the lifecycle
 * owner's coroutine scope, then report success or failure back to the base presenter. A fetched
 * page becomes a flat list of DataWrapper rows: a TITLE row holding the formatted year-month text,
 * then one row per record, typed CONTENT_MIDDLE or CONTENT_FOOTER. The page counter is shared by
 * both paths: refresh resets it to 0 and loadMore advances it. Both diff callbacks tell rows apart
 * by row type and then by title text or deviceId.
 */
package com.zy16163.cloudphone.plugin.device.presenter

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.DataWrapper
import com.zy16163.cloudphone.core.DateUtils
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.api.device.data.DeviceChangeHistoryDetail
import com.zy16163.cloudphone.api.device.data.DeviceChangeHistoryInfo
import com.zy16163.cloudphone.plugin.device.adapter.DeviceChangeHistoryAdapter
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter

class DeviceChangeHistoryPresenter(
    adapter: DeviceChangeHistoryAdapter
) : RefreshLoadListDataPresenter<DataWrapper>(adapter) {

    private val tag6 = "DeviceChangeHistoryPresenter"

    /**
     * Used both as the request size and as the full-page test passed to refreshFinished and
     * loadMoreFinished.
     */
    private val pageSize: Int = 20

    /**
     * Index of the last page loaded. It is 0 after a refresh, and loadMore requests the page after
     * it.
     */
    private var page: Int = 0

    override fun refresh() {
        super.refresh()

        // When no lifecycle owner is set, nothing is requested and startRefresh is never called.
        lifecycleOwner?.apply {

            this.lifecycleScope.launch {

                startRefresh()

                val deviceApi =
                    ServiceLocator.get(DeviceApi::class.java)

                // The first page is requested as index 0, matching the reset of page below.
                val changeHistoryListRlt =
                    deviceApi.getChangeHistory(0, pageSize)
                // On a Failure, the code and message are read straight from the result. The base
                // presenter is told the refresh failed, a toast shows the message, and the list is
                // left as it was.
                if (changeHistoryListRlt is ApiResult.Failure) {
                    val code: Int = changeHistoryListRlt.code
                    val msg: String = changeHistoryListRlt.message
                    Logger2.error(tag6, "get changeHistoryList error, code: $code, msg: $msg")

                    refreshFailed(code, msg)

                    ToastUtils.showToastText(msg)

                    return@launch
                }

                // On an ErrorResult, the code and message come from ApiErrorHelper. The flow is
                // otherwise the same as the Failure branch.
                if (changeHistoryListRlt is ApiResult.ErrorResult) {
                    val code: Int =
                        ApiErrorHelper.getErrorCode(changeHistoryListRlt)
                    val msg: String =
                        ApiErrorHelper.getErrorMessage(changeHistoryListRlt)
                    Logger2.error(tag6, "get changeHistoryList error, code: $code, msg: $msg")

                    refreshFailed(code, msg)

                    ToastUtils.showToastText(msg)

                    return@launch
                }

                // Both failure shapes have returned by now, so the result is read as a Success.
                val changeHistoryInfo: DeviceChangeHistoryInfo =
                    (changeHistoryListRlt as ApiResult.Success).data

                page = 0
                // setItems replaces the whole list with the freshly grouped first page.
                setItems(groupItemsByDate(changeHistoryInfo.changeHistoryList))

                // The argument is true only for a full page. For example, 20 records gives true,
                // while 13 records gives false.
                refreshFinished(changeHistoryInfo.changeHistoryList.size >= pageSize)
            }
        }
    }

    override fun loadMore() {
        super.loadMore()

        lifecycleOwner?.apply {

            this.lifecycleScope.launch {

                startLoadMore()

                val deviceApi =
                    ServiceLocator.get(DeviceApi::class.java)

                // Requests the page after the last one loaded. After a refresh, that is index 1.
                val changeHistoryListRlt =
                    deviceApi.getChangeHistory(page + 1, pageSize)
                if (changeHistoryListRlt is ApiResult.Failure) {
                    val code: Int = changeHistoryListRlt.code
                    val msg: String = changeHistoryListRlt.message
                    Logger2.error(tag6, "get changeHistoryList error, code: $code, msg: $msg")

                    loadMoreFailed(code, msg)

                    ToastUtils.showToastText(msg)

                    return@launch
                }

                if (changeHistoryListRlt is ApiResult.ErrorResult) {
                    val code: Int =
                        ApiErrorHelper.getErrorCode(changeHistoryListRlt)
                    val msg: String =
                        ApiErrorHelper.getErrorMessage(changeHistoryListRlt)
                    Logger2.error(tag6, "get changeHistoryList error, code: $code, msg: $msg")

                    loadMoreFailed(code, msg)

                    ToastUtils.showToastText(msg)

                    return@launch
                }

                val changeHistoryInfo: DeviceChangeHistoryInfo =
                    (changeHistoryListRlt as ApiResult.Success).data

                // page advances only after a successful fetch. A failed load leaves it unchanged,
                // so the next loadMore asks for the same index again.
                page = page + 1
                // appendItemsByDate returns the existing rows plus the new ones, not just the new
                // page.
                appendItems(appendItemsByDate(changeHistoryInfo.changeHistoryList))

                loadMoreFinished(changeHistoryInfo.changeHistoryList.size >= pageSize)
            }
        }
    }

    /**
     * The list passed in is already complete, so it is handed to submitList whole rather than
     * added to the current items. A null list is ignored.
     */
    override fun appendItems(list: List<DataWrapper>?) {
        if (list != null) {
            submitList(list)

            // Logs how many rows liveItems holds right after the submit.
            val dataList: List<DataWrapper>? = liveItems.value
            Logger2.error(tag6, "dataList size: ${dataList?.size}")
        }
    }

    override fun areItemsTheSame(oldItem: DataWrapper?, newItem: DataWrapper?): Boolean {
        // A title row matches only a non-null row of the same type whose data is the same string,
        // such as the same year-month text.
        if (oldItem != null && oldItem.type == DeviceChangeHistoryAdapter.ItemType.TITLE.hashCode()) {
            if (newItem != null) {
                if (oldItem.type == newItem.type) {
                    if (oldItem.data as? String == newItem.data as? String) {
                        return true
                    } else {
                        return false
                    }
                } else {
                    return false
                }
            } else {
                return false
            }
        } else {
            // Other rows match when their types are equal and the deviceId of their
            // DeviceChangeHistoryDetail data is equal. If either data is not a detail, its
            // deviceId reads as null, so two null rows also count as the same.
            return if (oldItem?.type == newItem?.type) {
                if ((oldItem?.data as? DeviceChangeHistoryDetail)?.deviceId == (newItem?.data as? DeviceChangeHistoryDetail)?.deviceId) {
                    true
                } else {
                    false
                }
            } else {
                false
            }
        }
    }

    /**
     * Uses exactly the same rules as areItemsTheSame. Two detail rows with the same type and
     * deviceId count as unchanged, whatever their other fields hold.
     */
    override fun areContentsTheSame(oldItem: DataWrapper?, newItem: DataWrapper?): Boolean {
        if (oldItem != null && oldItem.type == DeviceChangeHistoryAdapter.ItemType.TITLE.hashCode()) {
            if (newItem != null) {
                if (oldItem.type == newItem.type) {
                    if (oldItem.data as? String == newItem.data as? String) {
                        return true
                    } else {
                        return false
                    }
                } else {
                    return false
                }
            } else {
                return false
            }
        } else {
            return if (oldItem?.type == newItem?.type) {
                if ((oldItem?.data as? DeviceChangeHistoryDetail)?.deviceId == (newItem?.data as? DeviceChangeHistoryDetail)?.deviceId) {
                    true
                } else {
                    false
                }
            } else {
                false
            }
        }
    }

    /**
     * 在appendItems分页操作时按照月份添加新的标题分组
     *
     * @param changeHistoryList 从服务器上获取的最新的一页变更历史记录
     * @return 完整的变更历史记录列表
     */
    private fun appendItemsByDate(changeHistoryList: List<DeviceChangeHistoryDetail>): List<DataWrapper> {
        // Starts from a copy of the current rows, so the rows already shown are kept in front of
        // the new page.
        val resultList: MutableList<DataWrapper> = mutableListOf()

        liveItems.value?.apply {
            resultList.addAll(this)
        }

        // An empty page leaves the list unchanged.
        if (changeHistoryList.isEmpty()) {
            return resultList
        }

        // When no rows exist yet, the current empty list is returned and the fetched page is not
        // added.
        if (resultList.isEmpty()) {
            return resultList
        }

        // The last row decides how the new page joins on. When it is a title, its data is a
        // String, the cast below gives null, and the new rows follow that title directly.
        val endItem: DataWrapper = resultList.last()
        val endDetail: DeviceChangeHistoryDetail? = endItem.data as? DeviceChangeHistoryDetail

        // 新一页的第一条数据是否要添加新的年月标题或者替换标尾
        if (endDetail != null) {
            // A different month keeps the old footer and opens a new group for the first new
            // record.
            if (DateUtils.formatChineseYearMonth(endDetail.createTimeInMills) != DateUtils.formatChineseYearMonth(changeHistoryList[0].createTimeInMills)) {
                // 需要添加新的年月标题
                resultList.add(
                    DataWrapper(
                        DeviceChangeHistoryAdapter.ItemType.TITLE.hashCode(),
                        DateUtils.formatChineseYearMonth(changeHistoryList[0].createTimeInMills)
                    )
                )
            } else {
                // 新一页的第一条数据和标尾的年月一致，旧标尾改为中间项
                resultList.removeLast()
                // Same month: the old footer becomes a middle row, so its group continues into the
                // new page. For example, an old list ending FOOTER(x, March) followed by a new
                // page [y March, z February] becomes MIDDLE x, FOOTER y, TITLE February, FOOTER z.
                resultList.add(
                    DataWrapper(
                        DeviceChangeHistoryAdapter.ItemType.CONTENT_MIDDLE.hashCode(),
                        endDetail
                    )
                )

            }
        }

        // 按照这一页数据的长度决定对比几次是否要添加新的年月标题和标尾
        if (changeHistoryList.size > 1) {
            // Each record from index 0 up to the next-to-last is written once, when its successor
            // is examined. It becomes a footer when the month changes after it, and a middle row
            // otherwise. Only neighbouring records are compared, so a month that reappears later
            // gets a second title.
            for (i in 1..changeHistoryList.lastIndex) {
                // 判断是否要添加新的标尾
                if (DateUtils.formatChineseYearMonth(changeHistoryList[i].createTimeInMills) != DateUtils.formatChineseYearMonth(
                        changeHistoryList[i - 1].createTimeInMills
                    )
                ) {
                    // 需要添加新的年月标题和新的标尾
                    resultList.add(
                        DataWrapper(
                            DeviceChangeHistoryAdapter.ItemType.CONTENT_FOOTER.hashCode(),
                            changeHistoryList[i - 1]
                        )
                    )
                    resultList.add(
                        DataWrapper(
                            DeviceChangeHistoryAdapter.ItemType.TITLE.hashCode(),
                            DateUtils.formatChineseYearMonth(changeHistoryList[i].createTimeInMills)
                        )
                    )
                } else {
                    // 按年月不需要添加新的年月标题或者标尾
                    resultList.add(
                        DataWrapper(
                            DeviceChangeHistoryAdapter.ItemType.CONTENT_MIDDLE.hashCode(),
                            changeHistoryList[i - 1]
                        )
                    )

                }
            }
        }

        // changeHistoryList的最后一条数据为新一页的标尾
        resultList.add(
            DataWrapper(
                DeviceChangeHistoryAdapter.ItemType.CONTENT_FOOTER.hashCode(),
                changeHistoryList.last()
            )
        )

        // The returned list holds every earlier row as well, ready to be submitted whole.
        return resultList

    }

    /**
     * 从服务器上获取变更历史记录数据后，按照年月分组
     *
     * @param changeHistoryList 从服务器上获取的最新的一页变更历史记录
     * @return 完整的变更历史记录列表，数据按照年月分组
     */
    private fun groupItemsByDate(changeHistoryList: List<DeviceChangeHistoryDetail>): List<DataWrapper> {
        // Unlike appendItemsByDate, this starts from an empty list, because a refresh discards all
        // earlier rows.
        val resultList: MutableList<DataWrapper> = mutableListOf()

        // An empty page yields no rows, not even a title.
        if (changeHistoryList.isEmpty()) {
            return resultList
        }

        // 每一页的第一个年月标题
        resultList.add(
            DataWrapper(
                DeviceChangeHistoryAdapter.ItemType.TITLE.hashCode(),
                DateUtils.formatChineseYearMonth(changeHistoryList[0].createTimeInMills)
            )
        )

        // 按照这一页数据的长度决定对比几次是否要添加新的年月标题和标尾
        if (changeHistoryList.size > 1) {
            // For example, records dated March, March, February produce TITLE March, MIDDLE a,
            // FOOTER b, TITLE February, FOOTER c. A single record yields just TITLE and FOOTER.
            for (i in 1..changeHistoryList.lastIndex) {
                if (DateUtils.formatChineseYearMonth(changeHistoryList[i].createTimeInMills) != DateUtils.formatChineseYearMonth(
                        changeHistoryList[i - 1].createTimeInMills
                    )
                ) {
                    // 需要添加新的年月标题和新的标尾
                    resultList.add(
                        DataWrapper(
                            DeviceChangeHistoryAdapter.ItemType.CONTENT_FOOTER.hashCode(),
                            changeHistoryList[i - 1]
                        )
                    )
                    resultList.add(
                        DataWrapper(
                            DeviceChangeHistoryAdapter.ItemType.TITLE.hashCode(),
                            DateUtils.formatChineseYearMonth(changeHistoryList[i].createTimeInMills)
                        )
                    )
                } else {
                    // 按年月不需要添加新的年月标题或者标尾
                    resultList.add(
                        DataWrapper(
                            DeviceChangeHistoryAdapter.ItemType.CONTENT_MIDDLE.hashCode(),
                            changeHistoryList[i - 1]
                        )
                    )
                }
            }
        }


        // changeHistoryList的最后一条数据为这一页的标尾
        resultList.add(
            DataWrapper(
                DeviceChangeHistoryAdapter.ItemType.CONTENT_FOOTER.hashCode(),
                changeHistoryList.last()
            )
        )

        // Each record appears exactly once, and every group opens with a title and closes with a
        // footer.
        return resultList
    }

}
