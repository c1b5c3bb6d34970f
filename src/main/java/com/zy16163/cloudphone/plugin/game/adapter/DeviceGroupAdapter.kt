/*
 * Shows device groups as a single-selection list. The index of the highlighted row is shared by
 * binding and click handling. A click calls selectPosition, which redraws the old and new rows and
 * passes the new group to the listener. setData replaces the whole list and can move the selection
 * to a group matched by id.
 */
package com.zy16163.cloudphone.plugin.game.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.core.ItemDeviceGroupBinding
import com.zy16163.cloudphone.core.setOnClickFastListener

class DeviceGroupAdapter : RecyclerView.Adapter<DeviceGroupAdapter.GroupViewHolder>() {

    private val groups = mutableListOf<DeviceGroupInfo>()

    /**
     * Starts at 0. It can become -1 when setData finds no matching id, and then no row shows the
     * selected icon.
     */
    private var selectedPosition = 0

    private var onGroupSelected: ((DeviceGroupInfo) -> Unit)? = null

    /**
     * For example, with row 0 selected, a click on row 2 rebinds row 0 without the icon, stores 2,
     * rebinds row 2 with it and hands groups[2] to the listener. A repeat click on the same row
     * does nothing. An out-of-range pos is stored but triggers neither a notify nor the listener.
     */
    private fun selectPosition(pos: Int) {
        if (selectedPosition != pos) {
            groups.getOrNull(selectedPosition)?.let {
                notifyItemChanged(selectedPosition)
            }
            selectedPosition = pos
            groups.getOrNull(selectedPosition)?.let {
                notifyItemChanged(selectedPosition)
                onGroupSelected?.invoke(it)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val holder = GroupViewHolder(
            ItemDeviceGroupBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
        holder.binding.root.setOnClickFastListener {
            // absoluteAdapterPosition can be NO_POSITION during layout changes, which
            // selectPosition then stores silently.
            selectPosition(holder.absoluteAdapterPosition)
        }
        return holder
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(data: List<DeviceGroupInfo>, customSelectedGroup: DeviceGroupInfo?) {
        groups.clear()
        groups.addAll(data)
        // With a null group the old index is kept, even if it now exceeds the new list size; the
        // listener is not called here.
        customSelectedGroup?.let { group ->
            selectedPosition = groups.indexOfFirst { it.id == group.id }
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        holder.bind(position)
    }

    fun setOnGroupSelectedListener(listener: ((DeviceGroupInfo) -> Unit)?) {
        onGroupSelected = listener
    }

    override fun getItemCount() = groups.size

    inner class GroupViewHolder(val binding: ItemDeviceGroupBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(pos: Int) {
            groups[pos].also { group ->
                binding.playGroupName.text = group.name
                binding.playIconGroupSelected.isVisible = pos == selectedPosition
                // The divider is hidden only on the last row.
                binding.playGroupDivider.isGone = pos == groups.size - 1
            }
        }
    }
}
