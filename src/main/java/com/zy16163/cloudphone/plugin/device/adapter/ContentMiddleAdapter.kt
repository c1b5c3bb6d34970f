/*
 * Delegate that creates and binds change-history content rows that are not last in their group; it
 * differs from ContentFooterAdapter only in the flag passed to bindData.
 */
package com.zy16163.cloudphone.plugin.device.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.zy16163.cloudphone.api.device.data.DeviceChangeHistoryDetail
import com.zy16163.cloudphone.core.ItemChangeHistoryContentBinding
import com.zy16163.cloudphone.core.ItemDelegate

class ContentMiddleAdapter internal constructor() :
    ItemDelegate<DeviceChangeHistoryAdapter.ContentViewHolder, DeviceChangeHistoryDetail>() {
    override fun onBindViewHolder(
        viewHolder: DeviceChangeHistoryAdapter.ContentViewHolder,
        position: Int,
        relativePosition: Int, info: DeviceChangeHistoryDetail, list: MutableList<Any>
    ) {
        // False keeps the middle background and a visible divider separating this row from the
        // next.
        viewHolder.bindData(info, false)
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
