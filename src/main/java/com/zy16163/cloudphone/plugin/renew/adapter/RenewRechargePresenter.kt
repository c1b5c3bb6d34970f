/*
 * Loads the renewal price options for one pay recharge type and device count into a
 * RechargeInfoAdapter through the refresh/load presenter base. refresh waits for the lifecycle
 * owner to start, then requests the list under the fixed "repay" kind. It passes the result to
 * local handlers that either set the items and finish the refresh, or log and report the failure.
 */
package com.zy16163.cloudphone.plugin.renew.adapter

import androidx.lifecycle.lifecycleScope
import com.zy16163.cloudphone.api.data.RechargeInfo
import com.zy16163.cloudphone.api.data.RechargeListInfo
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.RechargeInfoAdapter
import com.zy16163.cloudphone.core.RechargeListApi
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.handleResult
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter

class RenewRechargePresenter(
    private var payRechargeTypeId: String?,
    private var deviceCount: Int,
    adapter: RechargeInfoAdapter
) : RefreshLoadListDataPresenter<RechargeInfo>(adapter) {

    override fun refresh() {
        super.refresh()
        lifecycleOwner?.also {
            fun onRechargeListLoaded(rechargeList: List<RechargeListInfo>) {
                if (rechargeList.isNotEmpty()) {
                    // Only the first group's rechargeList is shown; later groups are dropped, and
                    // an empty response clears the list.
                    setItems(rechargeList[0].rechargeList)
                } else {
                    setItems(emptyList())
                }
                refreshFinished(true)
            }

            fun onRechargeError(code: Int, msg: String) {
                Logger2.error("refresh recharge info error, current recharge type id: ${payRechargeTypeId}, code:${code}, msg: ${msg}")
                refreshFailed(code, msg)
                ToastUtils.showDebugToast(msg)
            }

            it.lifecycleScope.launchWhenStarted {
                // With no pay recharge type, the coroutine ends before startRefresh and no request
                // is made.
                val currentRechargeTypeId = payRechargeTypeId ?: return@launchWhenStarted
                startRefresh()
                // deviceCount goes into the request, so changing how many devices are renewed
                // needs a new presenter value and a new refresh.
                ServiceLocator.get<RechargeListApi>()
                    .getRechargeListInfoByPayRechargeTypeId("repay", currentRechargeTypeId, deviceCount)
                    .handleResult(::onRechargeListLoaded, ::onRechargeError)
            }
        }
    }

    fun getDeviceCount(): Int {
        return deviceCount
    }

    fun getRechargeTypeId(): String? {
        return payRechargeTypeId
    }

    override fun areContentsTheSame(oldItem: RechargeInfo?, newItem: RechargeInfo?): Boolean {
        // Items count as unchanged when their toString output matches, so only fields included in
        // toString are detected as changes.
        return oldItem?.toString() == newItem?.toString()
    }

    override fun areItemsTheSame(oldItem: RechargeInfo?, newItem: RechargeInfo?): Boolean {
        return oldItem?.id == newItem?.id
    }

}
