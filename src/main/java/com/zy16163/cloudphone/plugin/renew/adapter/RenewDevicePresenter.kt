/*
 * Loads the renewable devices for one recharge type and feeds them to a RenewDeviceAdapter through
 * the refresh/load presenter base. refresh runs the device request once the lifecycle owner is
 * started. rechargeTypeId, which setRechargeTypeId can change, decides what the next refresh
 * fetches. Both diff callbacks identify rows by device id.
 */
package com.zy16163.cloudphone.plugin.renew.adapter

import androidx.lifecycle.lifecycleScope
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.errorCode
import com.zy16163.cloudphone.core.errorMessage
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter
import java.util.ArrayList

class RenewDevicePresenter(
    private var rechargeTypeId: String?,
    adapter: RenewDeviceAdapter
) : RefreshLoadListDataPresenter<DeviceInfo>(adapter) {

    override fun refresh() {
        super.refresh()
        // With no lifecycle owner, only super.refresh runs and no request is made.
        lifecycleOwner?.also {
            it.lifecycleScope.launchWhenStarted {
                // With no recharge type, the coroutine ends before startRefresh, so no refresh
                // state is entered.
                val currentRechargeTypeId = rechargeTypeId ?: return@launchWhenStarted
                startRefresh()
                when (val r = ServiceLocator.get("device", DeviceApi::class.java)
                    .getDevices(rechargeTypeId = currentRechargeTypeId)) {
                    is ApiResult.Success -> {
                        val response = r.data
                        // A null or empty device list becomes an empty list, so the shown items
                        // are still replaced.
                        if (!response.devices.isNullOrEmpty()) {
                            setItems(response.devices)
                        } else {
                            setItems(ArrayList())
                        }
                        refreshFinished(true)
                    }
                    is ApiResult.Failure -> {
                        val code = r.code
                        val msg = r.message
                        Logger2.error("refresh recharge info error, current mobile type: $rechargeTypeId, code:$code, msg: $msg")
                        refreshFailed(code, msg)
                        ToastUtils.showDebugToast(msg)
                    }
                    is ApiResult.ErrorResult -> {
                        val code = r.errorCode
                        val msg = r.errorMessage
                        Logger2.error("refresh recharge info error, current mobile type: $rechargeTypeId, code:$code, msg: $msg")
                        refreshFailed(code, msg)
                        ToastUtils.showDebugToast(msg)
                    }
                }
            }
        }
    }

    fun getRechargeTypeId(): String? {
        return rechargeTypeId
    }

    override fun areContentsTheSame(oldItem: DeviceInfo?, newItem: DeviceInfo?): Boolean {
        // A change in id, name or expireTime counts as changed content; any other field is
        // ignored.
        return (oldItem?.id == newItem?.id
                && oldItem?.name == newItem?.name
                && oldItem?.expireTime == newItem?.expireTime)
    }

    override fun areItemsTheSame(oldItem: DeviceInfo?, newItem: DeviceInfo?): Boolean {
        return oldItem?.id == newItem?.id
    }

    fun setRechargeTypeId(rechargeTypeId: String?) {
        this.rechargeTypeId = rechargeTypeId
    }

}
