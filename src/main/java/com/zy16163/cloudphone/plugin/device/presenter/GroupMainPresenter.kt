/*
 * Builds the device group list for a multi-type adapter. refresh(forceRefresh) runs inside the
 * lifecycle scope: it fetches all groups from the device service, drops authorized groups and
 * wraps the rest as HEADER, FOOTER or CONTENT items before passing them to setItems. A failed
 * fetch shows a toast and calls refreshFailed, and a successful one ends with refreshFinished.
 * hasCustomGroups inspects whatever items are currently held. Items are compared by type and
 * wrapped group, and that one test serves for both identity and contents.
 */
package com.zy16163.cloudphone.plugin.device.presenter

import androidx.lifecycle.lifecycleScope
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.core.DataWrapper
import com.zy16163.cloudphone.core.DeviceService
import com.zy16163.cloudphone.core.ItemType2
import com.zy16163.cloudphone.core.MultiTypeAdapter
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.data
import com.zy16163.cloudphone.core.errorCode
import com.zy16163.cloudphone.core.errorMessage
import com.zy16163.cloudphone.core.isSuccess
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter

class GroupMainPresenter(
    adapter: MultiTypeAdapter
) : RefreshLoadListDataPresenter<DataWrapper>(adapter) {

    private val TAG = "GroupMainPresenter"

    /**
     * Runs the base refresh first, then reloads with forceRefresh set to true.
     */
    override fun refresh() {
        super.refresh()
        refresh(true)
    }

    /**
     * True when at least one HEADER, FOOTER or CONTENT item wraps a group that is not the default
     * group. Every item of those types is expected to hold a DeviceGroupInfo.
     */
    fun hasCustomGroups(): Boolean {
        return items.count {
            (it.type == ItemType2.HEADER ||
                    it.type == ItemType2.FOOTER ||
                    it.type == ItemType2.CONTENT) && !(it.data as? DeviceGroupInfo)!!.isDefaultGroup()
        } > 0
    }

    fun refresh(forceRefresh: Boolean) {
        // With no lifecycle owner nothing runs, not even startRefresh. Otherwise the coroutine
        // waits until the owner is at least created.
        lifecycleOwner?.run {
            lifecycleScope.launchWhenCreated {
                startRefresh()
                val groupListResult = ServiceLocator.locate("device", DeviceService::class.java).getAllGroups(forceRefresh, false)
                if (!groupListResult.isSuccess) {
                    ToastUtils.showToastText(groupListResult.errorMessage)
                    refreshFailed(groupListResult.errorCode!!, groupListResult.errorMessage!!)
                    return@launchWhenCreated
                }
                // A success with no data gives an empty list, and the refresh still finishes
                // normally.
                val groupList: List<DeviceGroupInfo> = groupListResult.data ?: emptyList()
                val count = groupList.count { !it.isAuthorizedGroup() }
                val items = mutableListOf<DataWrapper>()
                // The position check uses the index in the full list, while count covers only
                // unauthorized groups. With four unauthorized groups, count is 4, so index 0
                // becomes HEADER, index 3 FOOTER, and indexes 1 and 2 CONTENT. A single group
                // matches the 0 branch first and becomes HEADER.
                groupList.forEachIndexed { index, it ->
                    if (!it.isAuthorizedGroup()) {
                        when (index) {
                            0 -> items.add(DataWrapper(ItemType2.HEADER, it))
                            count - 1 -> items.add(DataWrapper(ItemType2.FOOTER, it))
                            else -> items.add(DataWrapper(ItemType2.CONTENT, it))
                        }
                    }
                }
                setItems(items)
                refreshFinished(true)
            }
        }
    }

    override fun areItemsTheSame(oldItem: DataWrapper?, newItem: DataWrapper?): Boolean {
        return newItem?.type == oldItem?.type && newItem?.data == oldItem?.data
    }

    /**
     * Contents count as equal exactly when the items do, so any change to the wrapped group makes
     * it a different item.
     */
    override fun areContentsTheSame(oldItem: DataWrapper?, newItem: DataWrapper?): Boolean {
        return areItemsTheSame(oldItem, newItem)
    }
}
