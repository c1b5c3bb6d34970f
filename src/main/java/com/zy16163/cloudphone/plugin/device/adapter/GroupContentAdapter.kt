/*
 * Lists DeviceInfo entries as rows showing a type label, the name and a formatted lease time. Each
 * row also has a button for changing the device's group. A tap on that button passes the row's
 * DeviceInfo to selectListener. The listener is read through getSelectListener when the click
 * happens, so setting it after rows are bound still takes effect.
 */
package com.zy16163.cloudphone.plugin.device.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zy16163.cloudphone.common.GroupDeviceItemBinding
import com.zy16163.cloudphone.core.HeaderFooterRecyclerAdapter
import com.zy16163.cloudphone.core.MobileTypeConstants
import com.zy16163.cloudphone.core.TimeFormatter
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.plugin.device.R
import com.zy16163.cloudphone.api.device.data.DeviceInfo

class GroupContentAdapter :
    HeaderFooterRecyclerAdapter<GroupContentAdapter.GroupContentViewHolder, DeviceInfo>() {

    private var selectListener: ((DeviceInfo) -> Unit)? = null

    inner class GroupContentViewHolder(private val mViewBinding: GroupDeviceItemBinding) :
        RecyclerView.ViewHolder(mViewBinding.root) {
        /**
         * position is a content index, already converted from the adapter position in
         * onBindContentViewHolder. An index outside contents leaves the holder unchanged.
         */
        fun bind(position: Int) {
            contents.getOrNull(position)?.let { deviceInfo ->
                mViewBinding.deviceItemType.visibility =
                    if (deviceInfo.mobileTypeName.isNullOrBlank()) View.GONE else View.VISIBLE
                // PRIMARY maps to theme 1 and SECONDARY to theme 2; any other mobileType,
                // including null, falls to theme 3. The background and text colour are set even
                // when a blank mobileTypeName has hidden the label.
                mViewBinding.deviceItemType.setBackgroundResource(
                    when (deviceInfo.mobileType) {
                        MobileTypeConstants.PRIMARY -> R.drawable.label_theme1_border
                        MobileTypeConstants.SECONDARY -> R.drawable.label_theme2_border
                        else -> R.drawable.label_theme3_border
                    }
                )
                mViewBinding.deviceItemType.setTextColor(
                    when (deviceInfo.mobileType) {
                        MobileTypeConstants.PRIMARY -> R.color.theme_1.getColor2()
                        MobileTypeConstants.SECONDARY -> R.color.theme_2.getColor2()
                        else -> R.color.theme_3.getColor2()
                    }
                )
                mViewBinding.deviceItemType.text = deviceInfo.mobileTypeName
                mViewBinding.nameText.text = deviceInfo.name
                mViewBinding.timeText.text = R.string.device_item_lease_date_format.getStringFormatted(
                    TimeFormatter.format(deviceInfo.alignLeftTime)
                )
                // The button listener is set again on every bind, so it captures the DeviceInfo
                // currently shown. A recycled holder therefore never reports the device it
                // displayed before.
                mViewBinding.groupChangeBtn.setOnClickFastListener {
                    getSelectListener()?.invoke(deviceInfo)
                }
            }
        }
    }

    override fun onBindContentViewHolder(
        viewHolder: GroupContentViewHolder,
        position: Int,
        payloads: List<Any>?
    ) {
        viewHolder.bind(toContentPosition(position))
    }

    fun getSelectListener(): ((DeviceInfo) -> Unit)? {
        return selectListener
    }

    /**
     * Passing null removes the listener, after which group-change taps do nothing.
     */
    fun setSelectListener(selectListener: ((DeviceInfo) -> Unit)?) {
        this.selectListener = selectListener
    }

    override fun onCreateContentViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): GroupContentViewHolder {
        return GroupContentViewHolder(
            GroupDeviceItemBinding.inflate(
                LayoutInflater.from(viewGroup.context),
                viewGroup,
                false
            )
        )
    }

    override fun getContentItemViewType(position: Int): Int {
        // All content rows share this layout id as their view type.
        return R.layout.group_device_item
    }
}
