/*
 * Shows devices for a batch proxy choice, keeping the chosen device ids in selectedIds. The
 * selection can be replaced in bulk with setSelectedIds or toggled one row at a time by clicking,
 * and only Installed devices can be toggled. Each change reports to an optional listener.
 * getSelectedIds and getSelectedDevices read the result back. Unlike the install selector, bind
 * does not dim uninstalled rows or force their switch off; it shows every row's switch from
 * selectedIds alone.
 */
package com.zy16163.cloudphone.plugin.device.adapter

import android.annotation.SuppressLint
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
import com.zy16163.cloudphone.core.PackageStatus
import com.zy16163.cloudphone.core.ProxyDeviceBatchItemBinding
import com.zy16163.cloudphone.core.StringRes
import com.zy16163.cloudphone.core.TimeFormatter
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.setOnClickFastListener

class ProxyDeviceBatchAdapter : HeaderFooterRecyclerAdapter<ProxyDeviceBatchAdapter.BatchDeviceViewHolder, DeviceInfo>() {

    /**
     * Device ids rather than positions, so a selection stays with its device across list changes.
     */
    private val selectedIds = mutableListOf<String>()
    private var selectionListener: ((Int?, Boolean) -> Unit)? = null

    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedIds(selectIds: List<String>) {
        this.selectedIds.clear()
        this.selectedIds.addAll(selectIds)
        notifyDataSetChanged()
        // A bulk replacement reports a null position plus whether anything is now selected; a
        // single toggle instead reports its content position and new state.
        selectionListener?.invoke(null, selectIds.isNotEmpty())
    }

    /**
     * Returns the live backing list, so it reflects later toggles.
     */
    fun getSelectedIds(): List<String> = selectedIds

    /**
     * Keeps the order of contents, not the order of selection; ids with no matching device are
     * skipped, and devices with a null id never match because the list holds only non-null ids.
     */
    fun getSelectedDevices(): List<DeviceInfo> = contents.filter { selectedIds.contains(it.id) }

    override fun getContentItemViewType(position: Int): Int = ItemLayoutIds.layoutProxy

    override fun onCreateContentViewHolder(viewGroup: ViewGroup, viewType: Int): BatchDeviceViewHolder {
        val binding = ProxyDeviceBatchItemBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
        return BatchDeviceViewHolder(binding).apply {
            binding.root.setOnClickFastListener {
                // adapterPosition is read at click time and converted to a content index, so a
                // recycled holder toggles the device it currently shows.
                toggleSelection(toContentPosition(adapterPosition))
            }
        }
    }

    /**
     * An index outside contents, a null id or a non-Installed status makes the click a no-op with
     * no callback; otherwise the id is added or removed, the listener is told, and then the single
     * row is redrawn.
     */
    private fun toggleSelection(position: Int) {
        contents.getOrNull(position)?.let { device ->
            device.id?.let { deviceId ->
                if (selectedIds.contains(deviceId)) {
                    if (device.packageStatus == PackageStatus.Installed) {
                        selectedIds.remove(deviceId)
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
        viewHolder: BatchDeviceViewHolder,
        position: Int,
        payloads: List<Any>?) {
        viewHolder.bind(toContentPosition(position))
    }

    fun setSelectionListener(listener: ((Int?, Boolean) -> Unit)?) {
        this.selectionListener = listener
    }

    inner class BatchDeviceViewHolder(private val binding: ProxyDeviceBatchItemBinding) : RecyclerView.ViewHolder(binding.root) {
        @SuppressLint("SetTextI18n")
        fun bind(position: Int) {
            contents.getOrNull(position)?.let {
                // The switch reflects membership in selectedIds only, so an id set through
                // setSelectedIds for a non-installed device still shows as on.
                binding.switchView.isOn = it.id?.let { deviceId ->
                    selectedIds.contains(deviceId)
                } == true

                binding.deviceItemType.isVisible = !it.mobileTypeName.isNullOrBlank()
                // Unknown mobile types fall back to the default badge background and colour.
                binding.deviceItemType.setBackgroundResource(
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
                binding.deviceItemType.setTextColor(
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
                binding.deviceItemType.text = it.mobileTypeName
                binding.nameText.text = it.name

                binding.timeText.text =
                    StringRes.leftTimeLabelAlt.getStringFormatted(TimeFormatter.format(it.alignLeftTime))
                // The ipRemainFormat wrapper is applied only when hasValidIpAgentService is true;
                // otherwise the remaining-time text is shown unchanged.
                binding.ipText.text = if (it.hasValidIpAgentService()) {
                    StringRes.ipRemainFormat.getStringFormatted(it.getIpProxyRemainTimeText())
                } else {
                    it.getIpProxyRemainTimeText()
                }
            }
        }
    }
}
