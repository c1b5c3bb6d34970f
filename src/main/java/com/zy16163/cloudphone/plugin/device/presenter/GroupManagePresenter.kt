/*
 * Loads the device groups for group management, without the default group, into a
 * GroupInfoAdapter. refresh() runs the base refresh, then in the lifecycle scope marks the start
 * and queries the device service. It either reports the failure code and message with a toast, or
 * sets the returned groups and finishes. Diffing matches groups by id and treats them as unchanged
 * only if the name also matches.
 */
package com.zy16163.cloudphone.plugin.device.presenter

import androidx.lifecycle.lifecycleScope
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.DeviceService
import com.zy16163.cloudphone.core.GroupInfoAdapter
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.errorCode
import com.zy16163.cloudphone.core.errorMessage
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter

/**
 * 分组管理
 */
class GroupManagePresenter(
    adapter: GroupInfoAdapter
) : RefreshLoadListDataPresenter<DeviceGroupInfo>(adapter) {

    override fun refresh() {
        super.refresh()
        // With no lifecycle owner the refresh stops after the base call, and startRefresh is never
        // reached.
        lifecycleOwner?.run {
            lifecycleScope?.launchWhenCreated {
                // 开始刷新
                startRefresh()
                // Failure and ErrorResult are handled the same way; they differ only in where the
                // code and message are read from.
                when (val result = ServiceLocator.locate("device", DeviceService::class.java).getAllGroups(excludeDefault = true)) {
                    is ApiResult.Failure -> {
                        refreshFailed(result.code, result.message)
                        ToastUtils.showToastText(result.message)
                    }
                    is ApiResult.ErrorResult -> {
                        val errorCode = result.errorCode
                        val errorMessage = result.errorMessage
                        refreshFailed(errorCode, errorMessage)
                        ToastUtils.showToastText(errorMessage)
                    }
                    is ApiResult.Success -> {
                        // The returned groups are set in the order the service gives them.
                        setItems(result.data)
                        refreshFinished(true)
                    }
                }
            }
        }
    }

    override fun areItemsTheSame(oldItem: DeviceGroupInfo?, newItem: DeviceGroupInfo?): Boolean {
        return oldItem?.id == newItem?.id
    }

    override fun areContentsTheSame(oldItem: DeviceGroupInfo?, newItem: DeviceGroupInfo?): Boolean {
        // A group with the same id but a new name counts as the same item with changed contents.
        return oldItem?.id == newItem?.id && oldItem?.name == newItem?.name
    }
}
