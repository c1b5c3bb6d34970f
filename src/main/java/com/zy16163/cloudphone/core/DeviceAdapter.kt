/*
 * Shows devices in a grid and keeps the one selected device in the given LiveData, which the
 * caller owns and observes. The single delegate binds each row's name, snapshot and selected
 * state. A tap toggles the selection and redraws every row, so the previous choice clears.
 */
package com.zy16163.cloudphone.core

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import kotlin.math.min

/**
 * 选择主控设备的宫格：每格一台设备的快照，点选一台（再点取消），选中的设备写入 [selectedDevice]。
 */
class DeviceAdapter(private val selectedDevice: MutableLiveData<DeviceInfo>) : MultiTypeAdapter() {

    class ViewHolder(private val viewBinding: BatchControlItemBinding) : BaseViewHolder(viewBinding.root) {
        companion object {
            /** 三列，宽度按屏幕短边减去边距与间隔，快照 9:16。 */
            private val ITEM_WIDTH = min(
                (min(ActivityHelper.getScreenRealSize().x, ActivityHelper.getScreenRealSize().y) -
                    16.intDpToPx() * 2 - 8.intDpToPx() * 2) / 3,
                720
            )
            /**
             * Both sizes are computed once, when the class is first used, with integer division.
             * For example, on a short side of 1080 px at density 3: (1080 − 96 − 48) / 3 = 312 px
             * wide, and 312·16/9 = 554 px high.
             */
            private val ITEM_HEIGHT = ITEM_WIDTH * 16 / 9
        }

        fun bind(data: DeviceInfo) {
            viewBinding.tvName.text = data.name
            viewBinding.snapshotStatus.bind(data, ITEM_WIDTH, ITEM_HEIGHT)
        }
    }

    init {
        registerDelegate(ItemType2.DEVICE, object : ItemDelegate<ViewHolder, DeviceInfo>() {
            override fun onBindViewHolder(
                viewHolder: ViewHolder,
                position: Int,
                viewType: Int,
                item: DeviceInfo,
                payloads: List<Any>?
            ) {
                viewHolder.bind(item)
                // Rows with no id never show as selected, even when the selected device also has a
                // null id.
                viewHolder.setSelectedState(item.id != null && item.id == selectedDevice.value?.id)
                viewHolder.setOnClickListener {
                    if (item.id.isNullOrEmpty()) return@setOnClickListener
                    viewHolder.playClickFeedback()
                    // Tapping the selected device sets the selection to null; tapping any other
                    // device replaces it.
                    selectedDevice.value = if (selectedDevice.value?.id == item.id) null else item
                    notifyItemRangeChanged(0, itemCount)
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                return ViewHolder(BatchControlItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            }
        })
    }
}
