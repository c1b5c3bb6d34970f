/*
 * Lists devices as switch rows in a header/footer list and lets any row be switched on or off,
 * with no eligibility check. A row click goes through toggleSelection, which edits selectedIds,
 * passes the contents index and the new state to the selection listener and redraws that row.
 * bindItem sets the switch from selectedIds and styles the device type badge. setSelectedIds
 * replaces the whole set, redraws every row and reports a null position.
 */
package com.zy16163.cloudphone.plugin.device.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.core.ActionBarStyle
import com.zy16163.cloudphone.core.ColorRes
import com.zy16163.cloudphone.core.HeaderFooterRecyclerAdapter
import com.zy16163.cloudphone.core.ItemLayoutIds
import com.zy16163.cloudphone.core.MobileTypeConstants
import com.zy16163.cloudphone.core.StringRes
import com.zy16163.cloudphone.core.TimeFormatter
import com.zy16163.cloudphone.core.UngroupedDeviceItemBinding
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.setOnClickFastListener

class UngroupedDeviceAdapter :
    HeaderFooterRecyclerAdapter<UngroupedDeviceAdapter.UngroupedItemViewHolder, DeviceInfo>() {

    /**
     * Holds the ids of switched-on rows; ids from setSelectedIds are kept as given, even those
     * that match no row in contents.
     */
    private val selectedIds = mutableListOf<String>()

    /**
     * Returns the backing list itself, so later toggles show through to the caller.
     */
    fun getSelectedIds(): List<String> = selectedIds

    fun setSelectedIds(selectIds: List<String>) {
        this.selectedIds.clear()
        this.selectedIds.addAll(selectIds)
        notifyDataSetChanged()
        // Reports a null position because all rows were redrawn; the flag is false for an empty
        // list.
        selectionListener?.invoke(null, selectIds.isNotEmpty())
    }

    // 回调接口，通知父组件选中变化
    private var selectionListener: ((Int?, Boolean) -> Unit)? = null

    // 处理 item 点击
    private fun toggleSelection(position: Int) {
        // An index outside contents ends the call with no change.
        val item = contents.getOrNull(position) ?: return
        // Unlike the transfer adapter, nothing here blocks a toggle, so any row can be switched
        // either way.
        if (selectedIds.contains(item.id)) {
            item.id.takeIf { selectedIds.contains(it) }?.apply(selectedIds::remove)
            selectionListener?.invoke(position, false)
            notifyContentItemChanged(position)
        } else {
            // The takeIf check adds an id only when it is absent, so clicks keep each id at most
            // once, and a null id adds nothing.
            item.id?.takeIf { !selectedIds.contains(it) }?.apply(selectedIds::add)
            selectionListener?.invoke(position, true)
            notifyContentItemChanged(position)
        }
    }

    /**
     * Every content row uses one layout, so viewType is not used when creating holders.
     */
    override fun getContentItemViewType(position: Int): Int = ItemLayoutIds.deviceUngroupedItem

    override fun onCreateContentViewHolder(viewGroup: ViewGroup, viewType: Int): UngroupedItemViewHolder {
        val itemView = UngroupedDeviceItemBinding.inflate(
            LayoutInflater.from(viewGroup.context),
            viewGroup,
            false
        )
        val holder = UngroupedItemViewHolder(itemView)
        itemView.root.setOnClickFastListener {
            // The position is read when the click happens, so a holder that has been rebound or
            // moved toggles its current item.
            toggleSelection(toContentPosition(holder.bindingAdapterPosition))
        }
        return holder
    }


    override fun onBindContentViewHolder(viewHolder: UngroupedItemViewHolder, position: Int, payloads: List<Any>?) {
        // Converts the adapter position to a contents index before binding.
        viewHolder.bindItem(toContentPosition(position))
    }

    fun setSelectionListener(listener: ((Int?, Boolean) -> Unit)?) {
        selectionListener = listener
    }


    inner class UngroupedItemViewHolder(private val binding: UngroupedDeviceItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bindItem(position: Int) {
            val item = contents.getOrNull(position) ?: return
            // The switch is set on every bind because recycled holders keep the state from their
            // previous row.
            when {
                selectedIds.contains(item.id) -> {
                    binding.switchView.isOn = true
                }

                else -> binding.switchView.isOn = false
            }
            // The badge is hidden when mobileTypeName is null or blank, yet its background and
            // color are still set.
            binding.deviceUngroupedItemType.isVisible = !item.mobileTypeName.isNullOrBlank()
            binding.deviceUngroupedItemType.setBackgroundResource(
                when (item.mobileType) {
                    // Primary and secondary types get their own background, and any other value,
                    // including null, gets the default one.
                    MobileTypeConstants.primaryType() -> ActionBarStyle.bgMobileTypePrimary
                    MobileTypeConstants.secondaryType() -> ActionBarStyle.bgMobileTypeSecondary
                    else -> ActionBarStyle.bgMobileTypeDefault
                }
            )
            binding.deviceUngroupedItemType.setTextColor(
                (when (item.mobileType) {
                        MobileTypeConstants.primaryType() -> ColorRes.mobileTypePrimaryText
                        MobileTypeConstants.secondaryType() -> ColorRes.mobileTypeSecondaryText
                        else -> ColorRes.mobileTypeDefaultText
                    }).getColor2()
            )
            binding.deviceUngroupedItemType.text = item.mobileTypeName
            binding.nameText.text = item.name
            // alignLeftTime is formatted by TimeFormatter and then placed into the
            // alignLeftTimeFormat string.
            binding.timeText.text = StringRes.alignLeftTimeFormat.getStringFormatted(TimeFormatter.format(item.alignLeftTime))
        }
    }
}
