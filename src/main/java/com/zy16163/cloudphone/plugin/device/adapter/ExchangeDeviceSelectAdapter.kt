/*
 * Lists DeviceInfo entries so the user can switch devices on and off for an exchange. The
 * selection is kept as a list of device ids, not positions, and each bind checks the row's id
 * against it. A tap on a row runs toggleSelection, which changes only ACTIVE devices and then
 * refreshes that row and notifies selectionListener. Non-ACTIVE devices are drawn at 0.3 alpha
 * with the switch forced off. setSelectedIds replaces the whole selection, rebinds every row and
 * reports the change with a null position.
 */
package com.zy16163.cloudphone.plugin.device.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zy16163.cloudphone.common.ExchangeDeviceItemBinding
import com.zy16163.cloudphone.core.HeaderFooterRecyclerAdapter
import com.zy16163.cloudphone.core.MobileTypeConstants
import com.zy16163.cloudphone.core.PackageStatus
import com.zy16163.cloudphone.core.TimeFormatter
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.plugin.device.R
import com.zy16163.cloudphone.api.device.data.DeviceInfo

class ExchangeDeviceSelectAdapter :
    HeaderFooterRecyclerAdapter<ExchangeDeviceSelectAdapter.DeviceViewHolder, DeviceInfo>() {

    /**
     * Declared as MutableList but created as an ArrayList, and setSelectedIds casts it back to
     * ArrayList.
     */
    private val selectedIds: MutableList<String> = ArrayList()
    /**
     * A non-null position reports a single toggle at that content index. A null position reports a
     * bulk replacement, where isSelected means the new id list is not empty.
     */
    private var selectionListener: ((position: Int?, isSelected: Boolean) -> Unit)? = null

    inner class DeviceViewHolder(private val mViewBinding: ExchangeDeviceItemBinding) :
        RecyclerView.ViewHolder(mViewBinding.root) {
        init {
            // The listener is attached once per holder and reads bindingAdapterPosition at click
            // time. It converts that value with toContentPosition, so header rows are skipped and
            // the index matches contents.
            mViewBinding.root.setOnClickFastListener {
                toggleSelection(toContentPosition(bindingAdapterPosition))
            }
        }

        fun bindItem(position: Int) {
            // position is already a content index. An index outside contents binds nothing.
            contents.getOrNull(position)?.let { content ->
                if (content.packageStatus == PackageStatus.ACTIVE) {
                    // The switch shows on only when the device is ACTIVE and its id is in
                    // selectedIds. An inactive device whose id is selected still shows off.
                    mViewBinding.selectSwitch.isOn = selectedIds.contains(content.id)
                } else {
                    mViewBinding.selectSwitch.isOn = false
                }
                mViewBinding.deviceTransferItemType.visibility = if (
                    content.mobileTypeName.isNullOrBlank()
                ) View.GONE else View.VISIBLE
                mViewBinding.deviceTransferItemType.setBackgroundResource(
                    when (content.mobileType) {
                        MobileTypeConstants.PRIMARY -> R.drawable.label_theme1_border
                        MobileTypeConstants.SECONDARY -> R.drawable.label_theme2_border
                        else -> R.drawable.label_theme3_border
                    }
                )
                mViewBinding.deviceTransferItemType.setTextColor(
                    when (content.mobileType) {
                        MobileTypeConstants.PRIMARY -> R.color.theme_1.getColor2()
                        MobileTypeConstants.SECONDARY -> R.color.theme_2.getColor2()
                        else -> R.color.theme_3.getColor2()
                    }
                )
                mViewBinding.deviceTransferItemType.text = content.mobileTypeName
                mViewBinding.nameText.text = content.name
                mViewBinding.timeText.text = R.string.device_item_lease_date_format.getStringFormatted(
                    TimeFormatter.format(content.alignLeftTime)
                )
                mViewBinding.statusText.text = PackageStatus.getStatusLabel(content.packageStatus)
                // A null or blank status label hides both the status text and its icon.
                if (PackageStatus.getStatusLabel(content.packageStatus).isNullOrBlank()) {
                    mViewBinding.statusText.visibility = View.GONE
                    mViewBinding.statusIcon.visibility = View.GONE
                } else {
                    mViewBinding.statusText.visibility = View.VISIBLE
                    mViewBinding.statusIcon.visibility = View.VISIBLE
                }
                mViewBinding.root.alpha =
                    if (content.packageStatus == PackageStatus.ACTIVE) 1f else 0.3f
            }

        }
    }

    override fun onBindContentViewHolder(
        viewHolder: DeviceViewHolder,
        position: Int,
        payloads: List<Any>?
    ) {
        viewHolder.bindItem(toContentPosition(position))
    }

    override fun onCreateContentViewHolder(viewGroup: ViewGroup, viewType: Int): DeviceViewHolder {
        return DeviceViewHolder(
            ExchangeDeviceItemBinding.inflate(
                LayoutInflater.from(viewGroup.context),
                viewGroup,
                false
            )
        )
    }

    override fun getContentItemViewType(position: Int): Int {
        // Every content row returns the same layout id as its view type.
        return R.layout.exchange_device_item
    }

    /**
     * Ids are stored as given, with no check against status or contents. Every row is then
     * rebound, and the listener gets null with whether any ids were passed.
     */
    fun setSelectedIds(selectIds: List<String>) {
        (this.selectedIds as ArrayList<String>).apply {
            clear()
            addAll(selectIds)
        }
        notifyDataSetChanged()
        selectionListener?.invoke(null, selectIds.isNotEmpty())
    }

    fun getSelectedIds(): List<String> {
        // Returns the backing list itself rather than a copy, so later toggles show through in any
        // reference a caller holds.
        return selectedIds
    }

    fun setSelectionListener(listener: ((position: Int?, isSelected: Boolean) -> Unit)?) {
        selectionListener = listener
    }

    /**
     * Both adding and removing require the device to be ACTIVE, so a selected inactive device
     * cannot be cleared by tapping. Example: an ACTIVE device with id "a", not selected, is added;
     * the listener gets (position, true) and that row is rebound.
     */
    private fun toggleSelection(position: Int) {
        contents.getOrNull(position)?.let {
            if (selectedIds.contains(it.id)) {
                if (it.packageStatus == PackageStatus.ACTIVE) {
                    selectedIds.remove(it.id)
                    selectionListener?.invoke(position, false)
                    notifyContentItemChanged(position)
                }
            } else {
                // A device with a null id can never be added, because the selection stores ids
                // only.
                if (it.packageStatus == PackageStatus.ACTIVE && it.id != null) {
                    selectedIds.add(it.id!!)
                    selectionListener?.invoke(position, true)
                    notifyContentItemChanged(position)
                }
            }
        }
    }
}
