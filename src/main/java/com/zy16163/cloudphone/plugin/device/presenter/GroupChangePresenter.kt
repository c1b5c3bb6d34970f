/*
 * Loads the groups a device can be moved into and shows them in a selection list, with a no-group
 * entry always placed first. refresh runs its work in the lifecycle scope once the owner is
 * started. On an error it reports the failure and stops early; otherwise it replaces the list and
 * marks the refresh complete.
 */
package com.zy16163.cloudphone.plugin.device.presenter

import androidx.lifecycle.lifecycleScope
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.DeviceService
import com.zy16163.cloudphone.core.GroupSelectAdapter
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.requireData
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter
import com.zy16163.cloudphone.core.data

class GroupChangePresenter(
    adapter: GroupSelectAdapter,
    private val deviceInfo: DeviceInfo
) :
    RefreshLoadListDataPresenter<DeviceGroupInfo>(adapter) {
    /**
     * Two entries count as the same row only when their ids match; areContentsTheSame then also
     * compares names, so a renamed group with the same id counts as changed content.
     */
    override fun areItemsTheSame(oldItem: DeviceGroupInfo?, newItem: DeviceGroupInfo?): Boolean {
        return oldItem?.id == newItem?.id
    }

    override fun areContentsTheSame(oldItem: DeviceGroupInfo?, newItem: DeviceGroupInfo?): Boolean {
        return oldItem?.id == newItem?.id && oldItem?.name == newItem?.name
    }

    override fun refresh() {
        super.refresh()
        lifecycleOwner?.lifecycleScope?.launchWhenStarted {
            startRefresh()
            val deviceService = ServiceLocator.getService("device", DeviceService::class.java)
            val groupList = deviceService.getAllGroups(
                excludeDefault = true
            ).apply {
                // On failure, the handler reports the code and message, shows a toast and returns
                // from the coroutine, so the list keeps its previous items.
                ApiErrorHelper.handleError(this) { code, message ->
                    refreshFailed(code, message)
                    ToastUtils.showToastText(message)
                    return@launchWhenStarted
                }
            }.requireData
            val items = ArrayList<DeviceGroupInfo>()
            // The no-group entry goes in ahead of the server groups, which were requested with the
            // default group excluded.
            items.add(DeviceGroupInfo.noGroup)
            items.addAll(groupList)
            setItems(items)
            refreshFinished(true)
        }
    }
}
