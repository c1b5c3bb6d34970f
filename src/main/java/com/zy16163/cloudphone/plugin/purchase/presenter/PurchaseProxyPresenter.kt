/*
 * Loads the recharge options for the fixed product type "ip_agent" into a list presenter backed by
 * PurchaseProxyAdapter. refresh launches a coroutine in the lifecycle owner's scope, calls
 * startRefresh, then asks ConfirmApiService for the recharge lists. On success it passes the first
 * list's rechargeList to setItems and calls refreshFinished. Both failure variants are logged,
 * reported through refreshFailed and shown as a toast.
 */
package com.zy16163.cloudphone.plugin.purchase.presenter

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import com.zy16163.cloudphone.api.data.RechargeInfo
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.ConfirmApiService
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.PurchaseProxyAdapter
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.errorCode
import com.zy16163.cloudphone.core.errorMessage
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter

class PurchaseProxyPresenter(adapter: PurchaseProxyAdapter) : RefreshLoadListDataPresenter<RechargeInfo>(adapter) {
    private val tag = "PurchaseProxyPresenter"

    /**
     * Items match when their ids are equal; two null items, or two items with null ids, also count
     * as the same.
     */
    override fun areItemsTheSame(oldItem: RechargeInfo?, newItem: RechargeInfo?): Boolean {
        return oldItem?.id == newItem?.id
    }

    /**
     * Content equality relies on toString, so only changes that appear in the toString output are
     * detected.
     */
    override fun areContentsTheSame(oldItem: RechargeInfo?, newItem: RechargeInfo?): Boolean {
        return oldItem?.toString() == newItem?.toString()
    }

    override fun refresh() {
        super.refresh()
        // With no lifecycle owner, only super.refresh() runs and no request is made.
        val lifecycleOwner = this.lifecycleOwner ?: return
        lifecycleOwner.lifecycleScope.launch {
            startRefresh()
            val confirmApi = ServiceLocator.get(ConfirmApiService::class.java)
            // The when covers the three ApiResult cases, so the refresh ends through exactly one
            // of refreshFailed or refreshFinished.
            when(val result = confirmApi.getRechargeListInfoByProductType("ip_agent")) {
                is ApiResult.Failure -> {
                    Logger2.error(tag, "refresh error, code:${result.code}, msg: ${result.message}" )
                    refreshFailed(result.code, result.message)
                    ToastUtils.showToastText(result.message)
                }
                is ApiResult.ErrorResult -> {
                    // ErrorResult gives its code and message through the errorCode/errorMessage
                    // extensions, not fields as Failure does.
                    val code = result.errorCode()
                    val message = result.errorMessage()
                    Logger2.error(tag, "refresh error, code:${code}, msg: ${message}" )
                    refreshFailed(code, message)
                    ToastUtils.showToastText(message)
                }
                is ApiResult.Success -> {
                    val list = result.data
                    // Only the first entry is used: a response of lists [A, B] shows A's
                    // rechargeList, and an empty response shows no items.
                    val rechargeInfo = if (list.size > 0) list[0].rechargeList else emptyList()
                    setItems(rechargeInfo)
                    refreshFinished(true)
                }
            }
        }
    }
}
