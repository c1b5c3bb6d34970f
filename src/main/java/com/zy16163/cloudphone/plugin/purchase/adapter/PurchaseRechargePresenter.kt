/*
 * Fetches the recharge options for one mobile type and feeds them into a refresh-and-load list
 * presenter. refresh() runs the base refresh, then launches a coroutine in the lifecycle owner's
 * scope that queries RechargeListApi. The result goes back through setItems and refreshFinished,
 * or through refreshFailed on error.
 */
package com.zy16163.cloudphone.plugin.purchase.adapter

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.HeaderFooterRecyclerAdapter
import com.zy16163.cloudphone.core.RechargeListApi
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.handleResult
import com.zy16163.cloudphone.api.data.RechargeInfo
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter

class PurchaseRechargePresenter(
    var mobileType: String?,
    adapter: HeaderFooterRecyclerAdapter<*, RechargeInfo>
) : RefreshLoadListDataPresenter<RechargeInfo>(adapter) {

    override fun areItemsTheSame(oldItem: RechargeInfo?, newItem: RechargeInfo?): Boolean {
        return oldItem?.id == newItem?.id
    }

    override fun areContentsTheSame(oldItem: RechargeInfo?, newItem: RechargeInfo?): Boolean {
        // Contents count as equal when both toString results match, so two nulls also compare
        // equal.
        return oldItem?.toString() == newItem?.toString()
    }

    override fun refresh() {
        super.refresh()
        val v = lifecycleOwner ?: return
        // With no lifecycle owner or no mobile type, no request is sent after super.refresh().
        val type = mobileType ?: return
        v.lifecycleScope.launch {
            startRefresh()

            val service = ServiceLocator.getService(RechargeListApi::class.java)
            val result = service.getRechargeList("pay", type)
            result.handleResult({ response ->
                if (response.isNotEmpty()) {
                    // Only the first response entry's rechargeList is shown, and an empty response
                    // clears the list.
                    setItems(response[0].rechargeList)
                } else {
                    setItems(emptyList())
                }
                refreshFinished(true)
            }) { code, msg ->
                Logger2.error("refresh recharge info error, current mobile type: $mobileType, code:$code, msg: $msg")
                // The failure is reported to the base presenter before the message is shown as a
                // toast.
                refreshFailed(code, msg)
                ToastUtils.showToastText(msg)
            }
        }
    }
}
