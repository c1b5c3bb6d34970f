/*
 * Shows devices as switch rows in a header/footer list and tracks which device ids are switched
 * on. selectType picks the eligibility rule: the value "authorize" tests canAuthorize, and any
 * other value tests isEnableTransfer(). A row click goes through toggleSelection, which edits
 * selectedIds, tells the selection listener and redraws that row. bindItem then reads selectedIds
 * and the same rule to set the switch and dim ineligible rows. setSelectedIds replaces the whole
 * set, redraws every row and reports a null position.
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
import com.zy16163.cloudphone.core.TransferDeviceItemBinding
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.setOnClickFastListener

class TransferDeviceListAdapter(val selectType: String) :
    HeaderFooterRecyclerAdapter<TransferDeviceListAdapter.TransferItemViewHolder, DeviceInfo>() {

    /**
     * Ids are kept in the order they were added; ids from setSelectedIds are taken as given,
     * including ones that match no row in contents.
     */
    private val selectedIds = mutableListOf<String>()
    fun setSelectedIds(selectIds: List<String>) {
        this.selectedIds.clear()
        this.selectedIds.addAll(selectIds)
        notifyDataSetChanged()
        // The position is null because many rows may have changed; the flag is true only for a
        // non-empty list, so setSelectedIds(emptyList()) reports (null, false).
        selectionListener?.invoke(null, selectIds.isNotEmpty())
    }

    /**
     * Returns the backing list itself, so the caller sees later toggles rather than a snapshot.
     */
    fun getSelectedIds(): List<String> = selectedIds

    // 回调接口，通知父组件选中变化
    private var selectionListener: ((Int?, Boolean) -> Unit)? = null

    /**
     * Passing null removes the listener; selection still changes, but nobody is told.
     */
    fun setSelectionListener(listener: ((Int?, Boolean) -> Unit)?) {
        selectionListener = listener
    }

    // 处理 item 点击
    private fun toggleSelection(position: Int) {
        // An index outside contents ends the call with no change.
        val item = contents.getOrNull(position) ?: return
        if (selectType == "authorize") {
            if (selectedIds.contains(item.id)) {
                // 只有能授权的设备才可以取消
                if (!item.canAuthorize) {
                    // A selected row that cannot authorize keeps its id, for example one preloaded
                    // through setSelectedIds, and the listener is not called.
                    return
                }
                item.id.takeIf { selectedIds.contains(it) }?.apply(selectedIds::remove)
                // The listener gets the content index, not the adapter position, along with the
                // new state.
                selectionListener?.invoke(position, false)
                // Redraws only this row, so bindItem re-reads selectedIds and flips the switch.
                notifyContentItemChanged(position)
            } else {
                // Selecting needs both an eligible row and a non-null id, since selectedIds only
                // holds non-null Strings.
                if (!item.canAuthorize || item.id == null) {
                    return
                }
                item.id?.apply(selectedIds::add)
                selectionListener?.invoke(position, true)
                notifyContentItemChanged(position)
            }
        } else {
            // This branch follows the same rules as the authorize branch, with isEnableTransfer()
            // as the eligibility test.
            if (selectedIds.contains(item.id)) {
                if (!item.isEnableTransfer()) {
                    return
                }
                item.id.takeIf { selectedIds.contains(it) }?.apply(selectedIds::remove)
                selectionListener?.invoke(position, false)
                notifyContentItemChanged(position)
            } else {
                if (!item.isEnableTransfer() || item.id == null) {
                    return
                }
                item.id?.apply(selectedIds::add)
                selectionListener?.invoke(position, true)
                notifyContentItemChanged(position)
            }
        }
    }

    // 获取选中的 items
    fun getSelectedDevices(): List<DeviceInfo> {
        // The result follows contents order, not selection order; selected ids with no matching
        // row are left out.
        return contents.filter { it.id in selectedIds }
    }

    /**
     * Every content row uses the one transfer item layout, so viewType is not read when creating
     * holders.
     */
    override fun getContentItemViewType(position: Int): Int = ItemLayoutIds.deviceTransferItem

    override fun onCreateContentViewHolder(viewGroup: ViewGroup, viewType: Int): TransferItemViewHolder {
        val itemView = TransferDeviceItemBinding.inflate(
            LayoutInflater.from(viewGroup.context),
            viewGroup,
            false
        )
        val holder = TransferItemViewHolder(itemView)
        // bindingAdapterPosition is read at click time, so a row that has moved since it was
        // created still toggles its current item.
        itemView.root.setOnClickFastListener {
            toggleSelection(toContentPosition(holder.bindingAdapterPosition))
        }
        return holder
    }

    override fun onBindContentViewHolder(viewHolder: TransferItemViewHolder, position: Int, payloads: List<Any>?) {
        // Converts the adapter position to a contents index before binding.
        viewHolder.bindItem(toContentPosition(position))
    }

    inner class TransferItemViewHolder(private val binding: TransferDeviceItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bindItem(position: Int) {
            val item = contents.getOrNull(position) ?: return
            // The badge is hidden when mobileTypeName is null or blank, but it is still styled
            // below.
            binding.deviceTransferItemType.isVisible = !item.mobileTypeName.isNullOrBlank()
            // Primary and secondary types get their own background, and any other value, including
            // null, gets the default one.
            binding.deviceTransferItemType.setBackgroundResource(
                when (item.mobileType) {
                    MobileTypeConstants.primaryType() -> ActionBarStyle.bgMobileTypePrimary
                    MobileTypeConstants.secondaryType() -> ActionBarStyle.bgMobileTypeSecondary
                    else -> ActionBarStyle.bgMobileTypeDefault
                }
            )
            // The text color follows the same three-way split as the background.
            binding.deviceTransferItemType.setTextColor(
                (when (item.mobileType) {
                        MobileTypeConstants.primaryType() -> ColorRes.mobileTypePrimaryText
                        MobileTypeConstants.secondaryType() -> ColorRes.mobileTypeSecondaryText
                        else -> ColorRes.mobileTypeDefaultText
                    }).getColor2()
            )
            binding.deviceTransferItemType.text = item.mobileTypeName
            binding.nameText.text = item.name
            // TimeFormatter turns alignLeftTime into text, which is then placed into the
            // alignLeftTimeFormat string.
            binding.timeText.text = StringRes.alignLeftTimeFormat.getStringFormatted(TimeFormatter.format(item.alignLeftTime))
            binding.flagInfoText.text = item.deviceTransferFlagInfo
            if (selectType == "authorize") {
                // Both branches set alpha because a recycled holder keeps the value from its
                // previous row; an ineligible row shows 0.3 alpha with its switch off even if its
                // id is in selectedIds.
                if (!item.canAuthorize) {
                    binding.root.alpha = 0.3f
                    binding.switchView.isOn = false
                } else {
                    binding.root.alpha = 1.0f
                    // An eligible row is fully opaque, and its switch is on only when its id is in
                    // selectedIds.
                    when {
                        selectedIds.contains(item.id) -> {
                            binding.switchView.isOn = true
                        }

                        else -> binding.switchView.isOn = false
                    }
                }
            } else {
                if (!item.isEnableTransfer()) {
                    binding.root.alpha = 0.3f
                    binding.switchView.isOn = false
                } else {
                    binding.root.alpha = 1.0f
                    when {
                        selectedIds.contains(item.id) -> {
                            binding.switchView.isOn = true
                        }

                        else -> binding.switchView.isOn = false
                    }
                }
            }
        }
    }
}
