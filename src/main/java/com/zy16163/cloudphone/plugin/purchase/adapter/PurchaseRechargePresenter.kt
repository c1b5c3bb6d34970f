package com.zy16163.cloudphone.plugin.purchase.adapter

import com.zy16163.cloudphone.common.ApiErrorUtils
import com.zy16163.cloudphone.common.LifecycleScopes
import com.zy16163.cloudphone.common.ExceptionLogger
import com.zy16163.cloudphone.common.ListDataAdapter
import com.zy16163.cloudphone.common.PurchaseService
import com.zy16163.cloudphone.common.ServiceRegistry
import com.zy16163.cloudphone.common.Toaster
import com.zy16163.cloudphone.api.data.RechargeInfo
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter

class PurchaseRechargePresenter(
    var mobileType: String?,
    adapter: ListDataAdapter
) : RefreshLoadListDataPresenter<RechargeInfo>(adapter) {

    override fun areItemsTheSame(oldItem: RechargeInfo?, newItem: RechargeInfo?): Boolean {
        return oldItem?.id == newItem?.id
    }

    override fun areContentsTheSame(oldItem: RechargeInfo?, newItem: RechargeInfo?): Boolean {
        // Content equality compares the string forms, so it only detects changes that toString
        // reflects.
        return oldItem?.toString() == newItem?.toString()
    }

    override fun refresh() {
        super.refresh()
        val v = lifecycleOwner() ?: return
        // Refresh quietly does nothing when no lifecycle owner or mobile type is set yet, so a
        // later call is needed once the type is assigned.
        val type = mobileType ?: return
        LifecycleScopes.scope(v).launch {
            showLoading()

            val service = ServiceRegistry.getService(PurchaseService::class.java)
            val result = service.getRechargeList("pay", type)
            ApiErrorUtils.handleResult(result, { response ->
                if (response.isNotEmpty()) {
                    // Only the first response entry's recharge list is shown; any further entries
                    // are ignored.
                    setItems(response[0].rechargeList)
                } else {
                    setItems(emptyList())
                }
                finishLoading(true)
            }) { code, msg ->
                ExceptionLogger.error("refresh recharge info error, current mobile type: $mobileType, code:$code, msg: $msg")
                onLoadError(code, msg)
                Toaster.show(msg)
            }
        }
    }
}
