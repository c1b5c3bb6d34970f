/*
 * Delegate that inflates the change-history title layout into
 * DeviceChangeHistoryAdapter.HeaderViewHolder and binds a plain String as the group title; it is
 * registered under ItemType.TITLE.
 */
package com.zy16163.cloudphone.plugin.device.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.zy16163.cloudphone.core.ItemChangeHistoryTitleBinding
import com.zy16163.cloudphone.core.ItemDelegate

class TitleAdapter internal constructor() :
    ItemDelegate<DeviceChangeHistoryAdapter.HeaderViewHolder, String>() {
    override fun onBindViewHolder(
        viewHolder: DeviceChangeHistoryAdapter.HeaderViewHolder,
        position: Int,
        relativePosition: Int, title: String, list: MutableList<Any>
    ) {
        viewHolder.bindTitle(title)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): DeviceChangeHistoryAdapter.HeaderViewHolder {
        // Passing parent with attachToRoot false gives the row the parent's layout params while
        // leaving attachment to the list.
        return DeviceChangeHistoryAdapter.HeaderViewHolder(
            ItemChangeHistoryTitleBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }
}
