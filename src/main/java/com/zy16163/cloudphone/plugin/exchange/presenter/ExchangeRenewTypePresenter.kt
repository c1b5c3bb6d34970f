/*
 * Fetches all renewal types in one request and loads them into ExchangeRenewTypeAdapter, with no
 * paging. refresh runs in the lifecycle owner's coroutine scope and sends Failure or ErrorResult
 * to refreshFailed. Otherwise it replaces the items and finishes the refresh.
 */
package com.zy16163.cloudphone.plugin.exchange.presenter

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import com.zy16163.cloudphone.api.data.RechargeTypeInfo
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.getCode
import com.zy16163.cloudphone.core.getMessage
import com.zy16163.cloudphone.plugin.exchange.adpater.ExchangeRenewTypeAdapter
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter

class ExchangeRenewTypePresenter(
    adapter: ExchangeRenewTypeAdapter
) : RefreshLoadListDataPresenter<RechargeTypeInfo>(adapter) {
    override fun areItemsTheSame(oldItem: RechargeTypeInfo?, newItem: RechargeTypeInfo?): Boolean {
        return areContentsTheSame(oldItem, newItem)
    }

    /**
     * Two entries match only when both name and id are equal, and two null entries also compare
     * equal.
     */
    override fun areContentsTheSame(oldItem: RechargeTypeInfo?, newItem: RechargeTypeInfo?): Boolean {
        return newItem?.name == oldItem?.name && newItem?.id == oldItem?.id
    }

    override fun refresh() {
        super.refresh()
        lifecycleOwner?.lifecycleScope?.launch {
            startRefresh()
            val deviceApi = ServiceLocator.get(DeviceApi::class.java)
            val result = deviceApi.getMobileTypes(scene = "repay")
            if (result is ApiResult.Failure) {
                refreshFailed(result.code, result.message)
                return@launch
            }

            if (result is ApiResult.ErrorResult) {
                refreshFailed(result.getCode(), result.getMessage())
                return@launch
            }

            val response = (result as ApiResult.Success).data
            // The whole list is replaced by the response; the adapter's selectedPosition is a
            // plain index and is not reset here.
            setItems(response.data)
            // The flag that ExchangeHistoryPresenter derives from !reachedEnd is always true here,
            // whatever the list size.
            refreshFinished(true)
        }
    }
}
