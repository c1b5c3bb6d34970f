/*
 * Lists device change history as title rows and content rows, delegating creation and binding to
 * TitleAdapter, ContentMiddleAdapter and ContentFooterAdapter, which build the view holders
 * declared here. The holders are nested rather than inner classes, so those delegates in other
 * files can construct them without an adapter instance.
 */
package com.zy16163.cloudphone.plugin.device.adapter

import android.app.Activity
import android.view.View
import com.zy16163.cloudphone.api.device.data.DeviceChangeHistoryDetail
import com.zy16163.cloudphone.core.ActionBarStyle
import com.zy16163.cloudphone.core.BaseViewHolder
import com.zy16163.cloudphone.core.DateUtils
import com.zy16163.cloudphone.core.ItemChangeHistoryContentBinding
import com.zy16163.cloudphone.core.ItemChangeHistoryTitleBinding
import com.zy16163.cloudphone.core.MultiTypeAdapter
import com.zy16163.cloudphone.core.getDrawableWithContext

/**
 * 更换设备-适配器
 */
class DeviceChangeHistoryAdapter(private val activity: Activity) : MultiTypeAdapter() {
    private val TAG = "DeviceChangeHistoryAdapter"

    init {
        // View types are keyed by each enum constant's hashCode, not its ordinal, so items must
        // use the same hashCode values to reach these delegates; an enum's hashCode is an identity
        // hash and can differ between process runs.
        registerDelegate(
            ItemType.TITLE.hashCode(),
            TitleAdapter()
        )
        registerDelegate(
            ItemType.CONTENT_MIDDLE.hashCode(),
            ContentMiddleAdapter()
        )
        registerDelegate(
            ItemType.CONTENT_FOOTER.hashCode(),
            ContentFooterAdapter()
        )
    }

    enum class ItemType {
        TITLE, CONTENT_MIDDLE, CONTENT_FOOTER
    }

    class HeaderViewHolder(headerViewBinding: ItemChangeHistoryTitleBinding) : BaseViewHolder(headerViewBinding.root) {
        private lateinit var title: String
        private val binding = headerViewBinding

        fun bindTitle(newTitle: String) {
            title = newTitle
            binding.title.text = newTitle
        }
    }

    class ContentViewHolder(contentViewBinding: ItemChangeHistoryContentBinding) : BaseViewHolder(contentViewBinding.root) {

        private lateinit var info: DeviceChangeHistoryDetail
        private val binding = contentViewBinding

        /**
         * isFooter picks the footer or middle background, and the footer's divider is INVISIBLE so
         * it keeps its layout space; the creation time is shown in the Chinese date-time format.
         */
        fun bindData(newInfo: DeviceChangeHistoryDetail, isFooter: Boolean) {
            info = newInfo

            if (isFooter) {
                binding.root.background =
                    ActionBarStyle.changeItemFooterBg.getDrawableWithContext()
                binding.divider.visibility = View.INVISIBLE
            } else {
                binding.root.background =
                    ActionBarStyle.changeItemMiddleBg.getDrawableWithContext()
                binding.divider.visibility = View.VISIBLE
            }

            binding.deviceName.text = newInfo.deviceName
            binding.createTime.text =
                DateUtils.formatChineseDateTime(newInfo.createTimeInMills)

        }
    }
}
