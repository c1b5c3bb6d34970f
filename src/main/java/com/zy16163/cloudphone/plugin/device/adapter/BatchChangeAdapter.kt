/*
 * Shows devices as selectable snapshot cards, where only devices passing isEnableChange can be
 * toggled, each with a line showing either a remaining-time warning or the remaining change count.
 * The single delegate binds each DeviceInfo into a ViewHolder sized from the shorter screen side.
 * Tapping toggles the id in the shared selectedIds LiveData, but the checked look is set only
 * while binding, so visible cards show a new selection only after refreshAll rebinds them.
 */
package com.zy16163.cloudphone.plugin.device.adapter

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.core.ActivityHelper
import com.zy16163.cloudphone.core.BaseViewHolder
import com.zy16163.cloudphone.core.BatchChangeItemBinding
import com.zy16163.cloudphone.core.ColorRes2
import com.zy16163.cloudphone.core.DateUtils
import com.zy16163.cloudphone.core.ItemDelegate
import com.zy16163.cloudphone.core.ItemType2
import com.zy16163.cloudphone.core.MultiTypeAdapter
import androidx.lifecycle.MutableLiveData as MutableValueLiveData
import com.zy16163.cloudphone.core.RemoteConfig
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.highlightSpans
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.minSide
import kotlin.math.min

class BatchChangeAdapter(val selectedIds: MutableValueLiveData<List<String>>) :
    MultiTypeAdapter() {

    /**
     * Rebinds every position without changing the data, so each card re-reads selectedIds and the
     * remote time limit.
     */
    fun refreshAll() {
        notifyItemRangeChanged(0, itemCount)
    }

    class ViewHolder(val viewBinding: BatchChangeItemBinding) : BaseViewHolder(viewBinding.root) {
        companion object {
            /**
             * Computed once when the companion loads: three cards across the shorter side after
             * removing 16dp twice and 8dp twice, capped at 720px. For example, a 1080px side at
             * 3px per dp gives (1080-96-48)/3 = 312, and a height of 312*16/9 = 554 after integer
             * division.
             */
            private val ITEM_WIDTH = min(
                (ActivityHelper.getScreenRealSize().minSide() - 16.intDpToPx() * 2 - 8.intDpToPx() * 2) / 3,
                720
            )
            // 9:16 的比例来展示
            private val ITEM_HEIGHT = (ITEM_WIDTH * 16) / 9
        }

        /**
         * Last device handed to snapshotStatus, kept so bind can skip re-binding the snapshot for
         * the same data.
         */
        private var boundDevice: DeviceInfo? = null

        fun bind(data: DeviceInfo) {
            viewBinding.tvName.text = data.name
            // Compares with ==, so a refreshAll over unchanged devices updates the name but leaves
            // the snapshot binding alone.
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
                // The listener is replaced on every bind and captures this item, so a recycled
                // holder toggles the device it currently shows.
                viewHolder.setOnClickListener { v ->
                    if (item.isEnableChange()) {
                        val deviceId = item.id
                        if (!deviceId.isNullOrEmpty()) {
                            viewHolder.playClickFeedback()
                            // Toggles in place on the current list when it is mutable, otherwise
                            // on a new empty ArrayList; removeAll drops every copy of the id.
                            val ids = (selectedIds.value as? MutableList<String>) ?: ArrayList()
                            if (ids.contains(deviceId)) {
                                ids.removeAll { it == deviceId }
                            } else {
                                ids.add(deviceId)
                            }
                            // LiveData dispatches on every setValue, so observers are notified
                            // even when this is the same list instance.
                            selectedIds.value = ids
                        }
                    }
                }

                // Disabled devices get the mask and never show as selected, even if their id is
                // still in selectedIds.
                if (item.isEnableChange()) {
                    viewHolder.viewBinding.disabledMask.visibility = View.GONE
                    viewHolder.setSelectedState(item.id?.let {
                        (selectedIds.value ?: emptyList()).contains(it)
                    } ?: false)
                } else {
                    viewHolder.setSelectedState(false)
                    viewHolder.viewBinding.disabledMask.visibility = View.VISIBLE
                }

                // Read on every bind from the device-change group, defaulting to 0; with 0 the
                // warning shows only for a negative alignLeftTime.
                val limitTime = ServiceLocator.getService(RemoteConfig::class.java).getInt(
                    RemoteConfig.GROUP_DEVICE_CHANGE,
                    "limit_time_minimum",
                    0
                )

                // With limit_time_minimum = 2, a device whose alignLeftTime is below 2 ×
                // oneHourMillis shows the shortage text instead of its change count.
                if (item.alignLeftTime < DateUtils.oneHourMillis * limitTime) {
                    viewHolder.viewBinding.tvRemain.text = "剩余时间不足${limitTime}小时"
                } else {
                    val delegateChangeCnt = item.deviceChangeRemainCnt
                    // The count substring is passed to highlightSpans together with bold, 12dp
                    // size and highlight-color spans.
                    viewHolder.viewBinding.tvRemain.text = SpannableStringBuilder("剩${delegateChangeCnt}次").highlightSpans(
                        "${delegateChangeCnt}次",
                        StyleSpan(Typeface.BOLD),
                        AbsoluteSizeSpan(12.intDpToPx()),
                        ForegroundColorSpan(ColorRes2.highlight.getColor2()))
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                return ViewHolder(
                    BatchChangeItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                )
            }

        })
    }

}
