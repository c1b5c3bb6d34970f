/*
 * Loads exchange history page by page into a MultiTypeAdapter. refresh fetches page 0 and replaces
 * the items; loadMore fetches the next page and appends it. Both run in the lifecycle owner's
 * coroutine scope, send Failure and ErrorResult to the matching failed callback, and wrap each
 * record in a DataWrapper tagged with the MIDDLE type. The page counter is shared state: refresh
 * resets it to 0 and each successful loadMore increments it. Whether more pages remain is derived
 * from the server's total.
 */
package com.zy16163.cloudphone.plugin.exchange.presenter

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.DataWrapper
import com.zy16163.cloudphone.core.ExchangeApi
import com.zy16163.cloudphone.core.MultiTypeAdapter
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.getCode
import com.zy16163.cloudphone.core.getMessage
import com.zy16163.cloudphone.core.getSize
import com.zy16163.cloudphone.plugin.exchange.adpater.ExchangeHistoryAdapter
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter

class ExchangeHistoryPresenter(
    adapter: MultiTypeAdapter
) : RefreshLoadListDataPresenter<DataWrapper>(adapter) {
    /**
     * The index of the last page loaded; numbering starts at 0.
     */
    private var page = 0
    private val pageSize = 20

    override fun areItemsTheSame(oldItem: DataWrapper?, newItem: DataWrapper?): Boolean {
        // Identity uses the same test as content equality, which is equal type and equal data.
        return areContentsTheSame(oldItem, newItem)
    }

    override fun areContentsTheSame(oldItem: DataWrapper?, newItem: DataWrapper?): Boolean {
        return newItem?.type == oldItem?.type && newItem?.data == oldItem?.data
    }

    override fun loadMore() {
        super.loadMore()
        // If no lifecycle owner is set, nothing is launched and no request is made.
        lifecycleOwner?.lifecycleScope?.launch {
            startLoadMore()
            val exchangeApi = ServiceLocator.get(ExchangeApi::class.java)
            // Requests the page after the last one loaded, so the first loadMore after a refresh
            // asks for page 1.
            val result = exchangeApi.getExchangeHistory(page + 1, pageSize)
            if (result is ApiResult.Failure) {
                loadMoreFailed(result.code, result.message)
                return@launch
            }

            if (result is ApiResult.ErrorResult) {
                loadMoreFailed(result.getCode(), result.getMessage())
                return@launch
            }

            // This cast holds only if Success is the one ApiResult case left after the two checks
            // above.
            val response = (result as ApiResult.Success).data
            // true once every item of the total has been loaded
            val reachedEnd =
                response.total <= itemsSize + (response.exchangeHistoryInfoList.getSize())

            val newData = ArrayList<DataWrapper>()
            response.exchangeHistoryInfoList?.forEach {
                newData.add(DataWrapper(ExchangeHistoryAdapter.Companion.ItemType.MIDDLE.ordinal, it))
            }
            appendItems(newData)
            // The counter only advances after a successful load, so a failed loadMore retries the
            // same page.
            page++
            loadMoreFinished(!reachedEnd)
        }
    }

    override fun refresh() {
        super.refresh()
        lifecycleOwner?.lifecycleScope?.launch {
            startRefresh()
            val exchangeApi = ServiceLocator.get(ExchangeApi::class.java)
            val result = exchangeApi.getExchangeHistory(0, pageSize)
            if (result is ApiResult.Failure) {
                refreshFailed(result.code, result.message)
                return@launch
            }

            if (result is ApiResult.ErrorResult) {
                refreshFailed(result.getCode(), result.getMessage())
                return@launch
            }

            val response = (result as ApiResult.Success).data
            // true once every item of the total has been loaded
            val reachedEnd = response.total <= response.exchangeHistoryInfoList.getSize()
            val newData = ArrayList<DataWrapper>()
            response.exchangeHistoryInfoList?.forEach {
                newData.add(DataWrapper(ExchangeHistoryAdapter.Companion.ItemType.MIDDLE.ordinal, it))
            }
            setItems(newData)
            // Resetting to 0 makes the next loadMore request page 1 again after the list is
            // replaced.
            page = 0
            refreshFinished(!reachedEnd)
        }
    }
}
