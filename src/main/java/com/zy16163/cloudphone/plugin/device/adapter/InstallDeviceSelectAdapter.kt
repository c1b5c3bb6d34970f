/*
 * Shows a list of devices in which the user can switch individual devices on and off, with only
 * devices whose package status is Installed allowed to change. The chosen device ids live in
 * selectedIds, which setSelectedIds can replace wholesale and a row click can toggle one at a
 * time. Both paths update selectedIds first and then report to the optional selection listener.
 * bind reads the same list to set each row's switch. Rows for devices that are not installed are
 * drawn faded and always show the switch off.
 */
package com.zy16163.cloudphone.plugin.device.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.zy16163.cloudphone.core.ActionBarStyle
import com.zy16163.cloudphone.core.ColorRes
import com.zy16163.cloudphone.core.HeaderFooterRecyclerAdapter
import com.zy16163.cloudphone.core.InstallDeviceItemBinding
import com.zy16163.cloudphone.core.ItemLayoutIds
import com.zy16163.cloudphone.core.MobileTypeConstants
import com.zy16163.cloudphone.core.PackageStatus
import com.zy16163.cloudphone.core.StringRes
import com.zy16163.cloudphone.core.TimeFormatter
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.api.device.data.DeviceInfo

class InstallDeviceSelectAdapter : HeaderFooterRecyclerAdapter<InstallDeviceSelectAdapter.InstallDeviceViewHolder, DeviceInfo>() {

    /**
     * Holds device ids, not positions, so a selection follows a device even if the contents list
     * is reordered.
     */
    private val selectedIds = mutableListOf<String>()
    /**
     * Receives (content position, new state) after a single row toggle, or (null, whether any id
     * is selected) after a bulk replacement.
     */
    private var selectionListener: ((Int?, Boolean) -> Unit)? = null

    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedIds(selectIds: List<String>) {
        selectedIds.clear()
        selectedIds.addAll(selectIds)
        notifyDataSetChanged()
        selectionListener?.invoke(null, selectIds.isNotEmpty())
    }

    /**
     * Hands back the backing list itself, not a snapshot, so later toggles show through to a
     * caller still holding it.
     */
    fun getSelectedIds(): List<String> = selectedIds

    override fun getContentItemViewType(position: Int): Int = ItemLayoutIds.layoutSelect

    override fun onCreateContentViewHolder(viewGroup: ViewGroup, viewType: Int): InstallDeviceViewHolder {
        val binding =
            InstallDeviceItemBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
        return InstallDeviceViewHolder(binding).apply {
            // The click handler is attached once per view holder and reads adapterPosition at
            // click time, so it follows whatever row the holder is currently bound to.
            binding.root.setOnClickFastListener {
                toggleSelection(toContentPosition(adapterPosition))
            }
        }
    }

    /**
     * Flips one device's selection; an index outside contents, a null device id or a status other
     * than Installed leaves everything unchanged and fires no callback.
     */
    private fun toggleSelection(position: Int) {
        contents.getOrNull(position)?.let { device ->
            device.id?.let { deviceId ->
                if (selectedIds.contains(deviceId)) {
                    if (device.packageStatus == PackageStatus.Installed) {
                        selectedIds.remove(deviceId)
                        // The listener runs before the row is redrawn, so it already sees the
                        // updated selectedIds.
                        selectionListener?.invoke(position, false)
                        notifyContentItemChanged(position)
                    }
                } else {
                    if (device.packageStatus == PackageStatus.Installed) {
                        selectedIds.add(deviceId)
                        selectionListener?.invoke(position, true)
                        notifyContentItemChanged(position)
                    }
                }
            }
        }
    }

    override fun onBindContentViewHolder(
        viewHolder: InstallDeviceViewHolder,
        position: Int,
        payloads: List<Any>?) {
        viewHolder.bind(toContentPosition(position))
    }

    fun setSelectionListener(listener: ((Int?, Boolean) -> Unit)?) {
        this.selectionListener = listener
    }

    inner class InstallDeviceViewHolder(private val binding: InstallDeviceItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        @SuppressLint("SetTextI18n")
        fun bind(position: Int) {
            // The index has already been converted with toContentPosition by
            // onBindContentViewHolder; getOrNull makes an out-of-range index draw nothing.
            contents.getOrNull(position)?.let {
                //显示是否选中
                if (it.packageStatus == PackageStatus.Installed) {
                    // The switch is on only when the device is installed, has an id and that id is
                    // in selectedIds; a null id compares as null == true, which gives false.
                    binding.switchView.isOn = it.id?.let {  deviceId ->
                        selectedIds.contains(deviceId)
                    } == true
                } else {
                    binding.switchView.isOn = false
                }

                // The type badge is hidden when there is no type name, but its background and
                // colour are still set so a recycled view never keeps another device's styling.
                binding.deviceTransferItemType.isVisible = !it.mobileTypeName.isNullOrBlank()
                binding.deviceTransferItemType.setBackgroundResource(
                    when (it.mobileType) {
                        MobileTypeConstants.TYPE_PRIMARY -> {
                            ActionBarStyle.bgPrimary
                        }

                        MobileTypeConstants.TYPE_SECONDARY -> {
                            ActionBarStyle.bgSecondary
                        }

                        else -> {
                            ActionBarStyle.bgDefault
                        }
                    }
                )
                binding.deviceTransferItemType.setTextColor(
                    (when (it.mobileType) {
                            MobileTypeConstants.TYPE_PRIMARY -> {
                                ColorRes.colorPrimary
                            }

                            MobileTypeConstants.TYPE_SECONDARY -> {
                                ColorRes.colorSecondary
                            }

                            else -> {
                                ColorRes.colorDefault
                            }
                        }).getColor2()
                )
                binding.deviceTransferItemType.text = it.mobileTypeName
                binding.nameText.text = it.name
                binding.timeText.text =
                    StringRes.leftTimeLabel.getStringFormatted(TimeFormatter.format(it.alignLeftTime))
                binding.statusText.text = PackageStatus.statusText(it.packageStatus)
                // The status label and its companion extraView are shown or hidden together, based
                // on whether the status text is null or blank.
                if (PackageStatus.statusText(it.packageStatus).isNullOrBlank()) {
                    binding.statusText.isGone = true
                    binding.extraView.isGone = true
                } else {
                    binding.statusText.isVisible = true
                    binding.extraView.isVisible = true
                }
                // Full opacity marks a row the user can toggle; any other package status is dimmed
                // to 0.3.
                binding.root.alpha =
                    if (it.packageStatus == PackageStatus.Installed) 1.0f else 0.3f
            }
        }
    }
}
