/*
 * Loads the recharge options for one recharge type into a list presenter backed by
 * PurchaseAdapter, using the "pay" product type. rechargeTypeId is mutable so the owning view can
 * set it after construction. While it or the lifecycle owner is null, refresh does nothing beyond
 * the base refresh. handleResult splits the response: success shows the first list's rechargeList,
 * and an error is logged, reported through refreshFailed and toasted.
 */
package com.zy16163.cloudphone.plugin.purchase.presenter

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import com.zy16163.cloudphone.api.data.RechargeInfo
import com.zy16163.cloudphone.core.ConfirmApiService
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.PurchaseAdapter
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.handleResult
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter

class PurchaseRechargePresenter(
    var rechargeTypeId: String?,
    adapter: PurchaseAdapter,
): RefreshLoadListDataPresenter<RechargeInfo>(adapter) {

    override fun areItemsTheSame(oldItem: RechargeInfo?, newItem: RechargeInfo?): Boolean {
        return oldItem?.id == newItem?.id
    }

    override fun areContentsTheSame(oldItem: RechargeInfo?, newItem: RechargeInfo?): Boolean {
        return oldItem?.toString() == newItem?.toString()
    }

    override fun refresh() {
        super.refresh()
        val lifecycleOwner = this.lifecycleOwner ?: return
        // The local copy is fixed before launch, so the request uses the type current at call time
        // even if the property changes during the request.
        val rechargeTypeId = this.rechargeTypeId ?: return
        lifecycleOwner.lifecycleScope.launch {
            startRefresh()
            val confirmApi = ServiceLocator.get(ConfirmApiService::class.java)
            confirmApi.getRechargeListInfoByRechargeTypeId("pay", rechargeTypeId).handleResult({ list ->
                val rechargeInfo = if (list.size > 0) list[0].rechargeList else emptyList()
                setItems(rechargeInfo)
                refreshFinished(true)
            }, { code, msg ->
                Logger2.warn("refresh recharge info error, current recharge type: ${this@PurchaseRechargePresenter.rechargeTypeId}, code:${code}, msg: $msg" )
                refreshFailed(code, msg)
                ToastUtils.showToastText(msg)
            })
        }
    }
}
