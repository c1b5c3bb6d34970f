/*
 * Shows devices as selectable snapshot cards and keeps the ids the user picks in the shared
 * selectedIds LiveData. The delegate binds each DeviceInfo into a ViewHolder that stores it and
 * redraws the name and snapshot on every bind, with no equality shortcut. Taps toggle the id, but
 * the checked state is set only during binding, so refreshAll rebinds every visible card to
 * reflect the new selection.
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

class BatchOperationAdapter(val selectedIds: MutableValueLiveData<List<String>>) :
    MultiTypeAdapter() {

    /**
     * Rebinding all positions also re-runs render, so each snapshot is bound again.
     */
    fun refreshAll() {
        notifyItemRangeChanged(0, itemCount)
    }

    class ViewHolder(private val viewBinding: BatchControlItemBinding) : BaseViewHolder(viewBinding.root) {
        companion object {
            /**
             * Fixed at first use: three columns on the shorter screen side after 48dp of margins,
             * capped at 720px, with a 9:16 height; for example, 312 wide gives 554 high.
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
            boundDevice = data
            render()
        }

        /**
         * Does nothing until bind has stored a device, and can be called again to redraw the
         * stored device.
         */
        fun render() {
            val data = boundDevice ?: return
            viewBinding.tvName.text = data.name
            viewBinding.snapshotStatus.bind(data, ITEM_WIDTH, ITEM_HEIGHT)
        }
    }

    companion object {
        private const val TAG = "BatchOperationAdapter"
    }

    init {
        registerDelegate(ItemType2.DEVICE,
            object : ItemDelegate<ViewHolder, DeviceInfo>() {
                override fun onBindViewHolder(
                    viewHolder: ViewHolder,
                    adapterPosition: Int,
                    position: Int,
                    item: DeviceInfo,
                    payloads: List<Any>?
                ) {
                    viewHolder.bind(item)
                    viewHolder.setOnClickListener { v ->
                        viewHolder.playClickFeedback()
                        val deviceId = item.id
                        if (deviceId.isNullOrEmpty()) {
                            return@setOnClickListener
                        }
                        // Uses the current list when it is mutable, otherwise a new ArrayList;
                        // indexOfFirst finds any copy of the id and removeAll drops them all.
                        val ids = (selectedIds.value as? MutableList<String>) ?: ArrayList()
                        if (ids.indexOfFirst { it == deviceId } != -1) {
                            ids.removeAll { it == deviceId }
                        } else {
                            ids.add(deviceId)
                        }
                        selectedIds.value = ids
                    }
                    // A null id or a null selection both yield -1, so the card shows as
                    // unselected.
                    viewHolder.setSelectedState((selectedIds.value?.indexOfFirst { it == item.id } ?: -1) != -1)
                }

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                    return ViewHolder(
                        BatchControlItemBinding.inflate(LayoutInflater.from(parent.context),
                            parent,
                            false)
                    )
                }

            })
    }

}
