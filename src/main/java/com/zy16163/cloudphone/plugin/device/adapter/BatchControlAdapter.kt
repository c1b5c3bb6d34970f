/*
 * Shows devices as selectable snapshot cards with no eligibility check, so any device with a
 * non-empty id can be toggled. The delegate binds each DeviceInfo into a ViewHolder sized as three
 * cards across the shorter screen side. Tapping toggles the id in the shared selectedIds LiveData.
 * The checked look is applied only while binding, so refreshAll is what brings visible cards in
 * line with a changed selection.
 */
package com.zy16163.cloudphone.plugin.device.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.core.ActivityHelper
import com.zy16163.cloudphone.core.BaseViewHolder
import com.zy16163.cloudphone.core.BatchControlItemBinding
import com.zy16163.cloudphone.core.ItemDelegate
import com.zy16163.cloudphone.core.ItemType2
import com.zy16163.cloudphone.core.MultiTypeAdapter
import androidx.lifecycle.MutableLiveData as MutableValueLiveData
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.minSide
import kotlin.math.min

class BatchControlAdapter(val selectedIds: MutableValueLiveData<List<String>>) :
    MultiTypeAdapter() {

    /**
     * Rebinds all positions so every card re-reads selectedIds.
     */
    fun refreshAll() {
        notifyItemRangeChanged(0, itemCount)
    }

    class ViewHolder(private val viewBinding: BatchControlItemBinding) : BaseViewHolder(viewBinding.root) {
        companion object {
            /**
             * Computed once when the companion loads: the shorter side minus 48dp of margins,
             * split in three and capped at 720px, with the height following 9:16.
             */
            private val ITEM_WIDTH = min(
                (ActivityHelper.getScreenRealSize().minSide() - 16.intDpToPx() * 2 - 8.intDpToPx() * 2) / 3,
                720
            )
            // 9:16 的比例来展示
            private val ITEM_HEIGHT = (ITEM_WIDTH * 16) / 9
        }

        private var boundDevice: DeviceInfo? = null

        fun bind(data: DeviceInfo) {
            viewBinding.tvName.text = data.name
            // Skips re-binding the snapshot when an equal DeviceInfo is bound again, for example
            // during refreshAll.
            if (!(boundDevice == data)) {
                boundDevice = data
                viewBinding.snapshotStatus.bind(data, ITEM_WIDTH, ITEM_HEIGHT)
            }
        }
    }

    companion object {
        private const val TAG = "BatchControlAdapter"
    }

    init {
        registerDelegate(ItemType2.DEVICE, object : ItemDelegate<ViewHolder, DeviceInfo>() {
            override fun onBindViewHolder(
                viewHolder: ViewHolder,
                adapterPosition: Int,
                position: Int,
                item: DeviceInfo,
                payloads: List<Any>?
            ) {
                viewHolder.bind(item)
                viewHolder.setOnClickListener { v ->
                    val deviceId = item.id
                    if (!deviceId.isNullOrEmpty()) {
                        viewHolder.playClickFeedback()
                        // Toggles in place on the current list when it is mutable, otherwise on a
                        // new ArrayList; removeAll clears every duplicate of the id.
                        val ids = (selectedIds.value as? MutableList<String>) ?: ArrayList()
                        if (ids.contains(deviceId)) {
                            ids.removeAll { it == deviceId }
                        } else {
                            ids.add(deviceId)
                        }
                        // LiveData dispatches on every setValue, so observers hear about the
                        // change even when the same list instance is assigned back.
                        selectedIds.value = ids
                    }
                }
                // A device with a null id is never shown as selected.
                viewHolder.setSelectedState(item.id?.let { (selectedIds.value ?: emptyList()).contains(it) } ?: false)
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                return ViewHolder(
                    BatchControlItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                )
            }
        })
    }

}
