/*
 * Delegate that creates and binds the change-history content row shown last in its group, reusing
 * DeviceChangeHistoryAdapter.ContentViewHolder and the same layout as ContentMiddleAdapter.
 */
package com.zy16163.cloudphone.plugin.device.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.zy16163.cloudphone.api.device.data.DeviceChangeHistoryDetail
import com.zy16163.cloudphone.core.ItemChangeHistoryContentBinding
import com.zy16163.cloudphone.core.ItemDelegate

class ContentFooterAdapter internal constructor() :
    ItemDelegate<DeviceChangeHistoryAdapter.ContentViewHolder, DeviceChangeHistoryDetail>() {
    override fun onBindViewHolder(
        viewHolder: DeviceChangeHistoryAdapter.ContentViewHolder,
        position: Int,
        relativePosition: Int, info: DeviceChangeHistoryDetail, list: MutableList<Any>
    ) {
        // Passing true selects the footer background and hides the divider; the device name and
        // creation time are bound the same way as for middle rows.
        viewHolder.bindData(info, true)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DeviceChangeHistoryAdapter.ContentViewHolder {
        return DeviceChangeHistoryAdapter.ContentViewHolder(
            ItemChangeHistoryContentBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }
}
