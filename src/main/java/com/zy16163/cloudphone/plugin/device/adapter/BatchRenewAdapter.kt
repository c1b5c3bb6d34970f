/*
 * Shows devices as fixed-size snapshot tiles for batch renewal and keeps the chosen devices in the
 * selectedIds live data given by the caller. One delegate for ItemType2.DEVICE creates and binds
 * each tile and wires its click to onItemToggle. onItemToggle adds or removes the device by id and
 * posts the list back, and each bind reads that list to set the tile's selected state.
 */
package com.zy16163.cloudphone.plugin.device.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.core.ActivityHelper
import com.zy16163.cloudphone.core.BaseViewHolder
import com.zy16163.cloudphone.core.ItemDelegate
import com.zy16163.cloudphone.core.ItemType2
import com.zy16163.cloudphone.core.MultiTypeAdapter
import androidx.lifecycle.MutableLiveData as ObservableData
import com.zy16163.cloudphone.core.RenewItemBinding
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.minSide

class BatchRenewAdapter(val selectedIds: ObservableData<List<DeviceInfo>>) : MultiTypeAdapter() {

    class RenewItemViewHolder(private val viewBinding: RenewItemBinding) :
        BaseViewHolder(viewBinding.root) {

        /**
         * Computed once for all holders on first use. With a 1080 px smallest side, and 16 dp and
         * 8 dp at 48 px and 24 px, the width is (1080 - 96 - 48) / 3 = 312, which is under the 720
         * cap. The height is 312 * 16 / 9 = 554 after integer division.
         */
        companion object {
            // 固定为手机比例9:16，宽度按屏幕最小边减去边距后分为3列，最大720
            private val itemWidth = ActivityHelper.getScreenRealSize().minSide().let {
                (it - 16.intDpToPx() * 2 - 8.intDpToPx() * 2) / 3
            }.coerceAtMost(720)
            private val itemHeight = itemWidth * 16 / 9
        }

        private var deviceInfo: DeviceInfo? = null

        fun bindDeviceInfo(data: DeviceInfo) {
            deviceInfo = data
            refreshViews()
        }

        fun refreshViews() {
            val scalerView = deviceInfo ?: return
            viewBinding.nameView.text = scalerView.name
            viewBinding.snapshotStatus.bind(
                scalerView,
                width = itemWidth,
                height = itemHeight
            )
        }
    }

    companion object {
        private const val TAG = "BatchRenewAdapter"
    }

    /**
     * The holder is toggled before the id checks, so a device with a null or empty id changes its
     * view but not selectedIds.
     */
    private fun onItemToggle(
        viewHolder: RenewItemViewHolder,
        deviceInfo: DeviceInfo,
        adapter: BatchRenewAdapter,
        view: View
    ) {
        viewHolder.toggle()
        val itemId = deviceInfo.id ?: return
        if (itemId.isEmpty()) {
            return
        }
        // Edits the current list in place when it is a MutableList, otherwise starts a new
        // ArrayList; that same list object is then posted back.
        val selectedList = adapter.selectedIds.value as? MutableList<DeviceInfo> ?: ArrayList()
        val foundIndex = selectedList.indexOfFirst { it.id == itemId }
        // Matching is by id: with [A, B] selected, tapping B removes every entry with B's id,
        // leaving [A], while tapping C appends it.
        if (foundIndex != -1) {
            selectedList.removeAll { it.id == itemId }
        } else {
            selectedList.add(deviceInfo)
        }
        adapter.selectedIds.postValue(selectedList)
    }

    init {
        registerDelegate(
            ItemType2.DEVICE,
            object : ItemDelegate<RenewItemViewHolder, DeviceInfo>() {
                override fun onBindViewHolder(
                    viewHolder: RenewItemViewHolder,
                    position: Int,
                    index: Int,
                    deviceInfo: DeviceInfo,
                    payloads: List<Any>?
                ) {

                    viewHolder.bindDeviceInfo(deviceInfo)
                    val adapter = this@BatchRenewAdapter
                    // Set on every bind so the listener captures the device now shown by this
                    // recycled holder.
                    viewHolder.setOnClickListener { view: View ->
                        onItemToggle(viewHolder, deviceInfo, adapter, view)
                    }
                    // A null selection gives -1, so the tile shows as unselected.
                    viewHolder.setSelectedState(
                        (adapter.selectedIds.value?.indexOfFirst { it.id == deviceInfo.id } ?: -1) != -1
                    )
                }

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RenewItemViewHolder {


                    return RenewItemViewHolder(
                        RenewItemBinding.inflate(
                            LayoutInflater.from(parent.context), parent, false
                        )
                    )
                }
            }
        )
    }
}
