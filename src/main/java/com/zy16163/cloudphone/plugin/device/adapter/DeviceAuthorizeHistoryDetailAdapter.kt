/*
 * Shows the detail of an authorization order as a list: an order summary row, title rows, and
 * authorization record rows, where the last record of a group gets a footer style. Four delegates
 * are registered in init, one per ItemType, and each inflates its own binding and hands the item
 * to an inner view holder. The holders are inner so record rows can read beAuthorized and
 * cancelClick from the adapter. When beAuthorized is false, an active record shows a cancel button
 * that reports the record through cancelClick. updateRecord lets a caller redraw one record row,
 * found by id.
 */
package com.zy16163.cloudphone.plugin.device.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zy16163.cloudphone.api.device.data.AuthorizeOrderInfo
import com.zy16163.cloudphone.api.device.data.AuthorizeRecordInfo
import com.zy16163.cloudphone.core.ActionBarStyle
import com.zy16163.cloudphone.core.BaseViewHolder
import com.zy16163.cloudphone.core.DataWrapper
import com.zy16163.cloudphone.core.DateUtils
import com.zy16163.cloudphone.core.ItemAuthorizeOrderBinding
import com.zy16163.cloudphone.core.ItemAuthorizeRecordBinding
import com.zy16163.cloudphone.core.ItemAuthorizeTitleBinding
import com.zy16163.cloudphone.core.MultiTypeAdapter
import com.zy16163.cloudphone.core.StringRes3
import com.zy16163.cloudphone.core.TimeFormatter
import com.zy16163.cloudphone.core.ItemDelegate
import com.zy16163.cloudphone.core.getDrawableWithContext
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.setOnClickFastListener

/**
 * beAuthorized decides whether an active record shows the cancel button or the authorizing label;
 * cancelClick receives the record whose cancel button was tapped.
 */
class DeviceAuthorizeHistoryDetailAdapter(
    val beAuthorized: Boolean,
    val cancelClick: (AuthorizeRecordInfo) -> Unit
) : MultiTypeAdapter() {

    /**
     * Delegates are keyed by ordinal, so ORDER is 0, TITLE 1, CONTENT_MIDDLE 2 and CONTENT_FOOTER
     * 3; reordering the constants changes these view type numbers, and items must carry matching
     * ordinals to reach the right delegate.
     */
    enum class ItemType {
        ORDER, TITLE, CONTENT_MIDDLE, CONTENT_FOOTER
    }

    init {
        registerDelegate(ItemType.ORDER.ordinal, object : ItemDelegate<OrderViewHolder, AuthorizeOrderInfo>() {
            override fun onBindViewHolder(
                viewHolder: OrderViewHolder,
                position: Int,
                relativePosition: Int,
                orderInfo: AuthorizeOrderInfo,
                list: MutableList<Any>
            ) {
                viewHolder.bindOrder(orderInfo)
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
                return OrderViewHolder(
                    ItemAuthorizeOrderBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent, false
                    )
                )
            }
        })
        registerDelegate(ItemType.TITLE.ordinal, object : ItemDelegate<TitleViewHolder, String>() {
            override fun onBindViewHolder(
                viewHolder: TitleViewHolder,
                position: Int,
                relativePosition: Int,
                title: String,
                list: MutableList<Any>
            ) {
                viewHolder.bindTitle(title)
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TitleViewHolder {
                return TitleViewHolder(
                    ItemAuthorizeTitleBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    )
                )
            }
        })
        // Middle and footer records share ContentItemViewHolder and ItemAuthorizeRecordBinding;
        // only the isFooter flag passed at bind time differs.
        registerDelegate(
            ItemType.CONTENT_MIDDLE.ordinal,
            object : ItemDelegate<ContentItemViewHolder, AuthorizeRecordInfo>() {
                override fun onBindViewHolder(
                    viewHolder: ContentItemViewHolder,
                    position: Int,
                    relativePosition: Int,
                    recordInfo: AuthorizeRecordInfo,
                    list: MutableList<Any>
                ) {
                    viewHolder.bindData(recordInfo, false)
                }

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentItemViewHolder {
                    return ContentItemViewHolder(
                        ItemAuthorizeRecordBinding.inflate(
                            LayoutInflater.from(parent.context),
                            parent, false
                        )
                    )
                }
            })
        registerDelegate(
            ItemType.CONTENT_FOOTER.ordinal,
            object : ItemDelegate<ContentItemViewHolder, AuthorizeRecordInfo>() {
                override fun onBindViewHolder(
                    viewHolder: ContentItemViewHolder,
                    position: Int,
                    relativePosition: Int,
                    recordInfo: AuthorizeRecordInfo,
                    list: MutableList<Any>
                ) {
                    viewHolder.bindData(recordInfo, true)
                }

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentItemViewHolder {
                    return ContentItemViewHolder(
                        ItemAuthorizeRecordBinding.inflate(
                            LayoutInflater.from(parent.context),
                            parent, false
                        )
                    )
                }
            })
    }

    /**
     * Scans contents from the start and notifies only the first entry whose record id equals
     * recordInfo.id. With empty contents the range 0..-1 is empty and nothing happens. The passed
     * object is used only for its id and is not written into contents here.
     */
    fun updateRecord(recordInfo: AuthorizeRecordInfo) {
        for (i in 0..contents.lastIndex) {
            // Every entry is cast to DataWrapper; entries whose data is not an
            // AuthorizeRecordInfo, such as order and title rows, yield null and are skipped.
            val info = (contents[i] as DataWrapper).data as? AuthorizeRecordInfo
            if (info != null) {
                if (recordInfo.id == info.id) {
                    notifyContentItemChanged(i)
                    break
                }
            }
        }
    }

    inner class OrderViewHolder(viewBinding: ItemAuthorizeOrderBinding) : BaseViewHolder(viewBinding.root) {
        private val binding = viewBinding

        /**
         * Start and end times use the dotted date-time format, and the count is inserted into the
         * authorizeCountFormat string.
         */
        fun bindOrder(orderInfo: AuthorizeOrderInfo) {
            binding.orderNo.text = orderInfo.orderNo
            binding.accreditCount.text =
                StringRes3.authorizeCountFormat.getStringFormatted(orderInfo.accreditCount)
            binding.startTime.text =
                DateUtils.formatDotDateTime(orderInfo.startTimeInMills)
            binding.endTime.text = DateUtils.formatDotDateTime(orderInfo.endTimeInMills)
            binding.accreditPhone.text = orderInfo.accreditPhone
            binding.accreditedPhone.text = orderInfo.accreditedPhone
        }
    }

    inner class TitleViewHolder(viewBinding: ItemAuthorizeTitleBinding) : BaseViewHolder(viewBinding.root) {
        private val binding = viewBinding

        fun bindTitle(newTitle: String) {
            binding.title.text = newTitle
        }
    }

    inner class ContentItemViewHolder(viewBinding: ItemAuthorizeRecordBinding) : BaseViewHolder(viewBinding.root) {

        private val binding = viewBinding

        /**
         * isFooter swaps the background drawable; the divider is made INVISIBLE rather than GONE,
         * so it still takes up its space in the layout.
         */
        fun bindData(recordInfo: AuthorizeRecordInfo, isFooter: Boolean) {
            if (isFooter) {
                binding.root.background =
                    ActionBarStyle.authorizeItemFooterBg.getDrawableWithContext()
                binding.divider.visibility = View.INVISIBLE
            } else {
                binding.root.background =
                    ActionBarStyle.authorizeItemMiddleBg.getDrawableWithContext()
                binding.divider.visibility = View.VISIBLE
            }
            binding.deviceName.text = recordInfo.deviceName
            // A record with zero left time is marked canceled on the model object itself, so the
            // flag stays set for later binds of that object.
            if (recordInfo.leftTime == 0) {
                recordInfo.canceled = true
            }
            // 有剩余时间可以撤销授权
            if (recordInfo.canceled) {
                // Prefers the cancel time and falls back to the end time, each used only when its
                // raw value is non-zero.
                if (recordInfo.cancelTime != 0L) {
                    binding.time.text =
                        DateUtils.formatChineseDateTime(recordInfo.cancelTimeInMills)
                } else if (recordInfo.endTime != 0L) {
                    binding.time.text =
                        DateUtils.formatChineseDateTime(recordInfo.endTimeInMills)
                }
                // Canceled records show only the canceled label, with both the cancel button and
                // the authorizing label removed.
                binding.cancelled.visibility = View.VISIBLE
                binding.authorizing.visibility = View.GONE
                binding.cancelAuthorize.visibility = View.GONE
            } else {
                // Active records show the remaining time, formatted by TimeFormatter and inserted
                // into leftTimeFormat.
                binding.time.text = StringRes3.leftTimeFormat.getStringFormatted(TimeFormatter.format(recordInfo.leftTimeInMills))
                binding.cancelled.visibility = View.GONE
                // With beAuthorized false, the cancel button is shown and its click reports the
                // record bound in this call; with true, the authorizing label is shown instead.
                if (!beAuthorized) {
                    binding.cancelAuthorize.visibility = View.VISIBLE
                    binding.cancelAuthorize.setOnClickFastListener {
                        cancelClick(recordInfo)
                    }
                    binding.authorizing.visibility = View.GONE
                } else {
                    binding.cancelAuthorize.visibility = View.GONE
                    binding.authorizing.visibility = View.VISIBLE
                }
            }
        }
    }
}
