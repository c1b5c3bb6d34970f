/*
 * Lists authorization orders under plain and big section titles, with one wording for orders that
 * authorize and another for orders that were authorized, chosen by beAuthorized. The init block
 * registers four delegates keyed by the ordinals of ItemType, so each item's view type selects how
 * it is drawn. The two title delegates take a String. The two content delegates take an
 * AuthorizeOrderInfo and share ContentItemViewHolder, differing only in the footer flag. Taps on
 * an order row go to itemClickCallback with that row's order.
 */
package com.zy16163.cloudphone.plugin.device.adapter

import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zy16163.cloudphone.api.device.data.AuthorizeOrderInfo
import com.zy16163.cloudphone.core.ActionBarStyle
import com.zy16163.cloudphone.core.BaseViewHolder
import com.zy16163.cloudphone.core.BigTitleItemBinding
import com.zy16163.cloudphone.core.ColorRes2
import com.zy16163.cloudphone.core.DateUtils
import com.zy16163.cloudphone.core.HeaderItemBinding
import com.zy16163.cloudphone.core.ItemDelegate
import com.zy16163.cloudphone.core.MultiTypeAdapter
import com.zy16163.cloudphone.core.PageItemBinding
import com.zy16163.cloudphone.core.StringRes3
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.getDrawableWithContext
import com.zy16163.cloudphone.core.highlightSpans
import com.zy16163.cloudphone.core.setOnClickFastListener

/**
 * beAuthorized picks the subtitle wording for every row; itemClickCallback may be null, and then
 * tapping a row does nothing.
 */
class DeviceAuthorizeHistoryAdapter(
    private val beAuthorized: Boolean,
    private val itemClickCallback: ((AuthorizeOrderInfo) -> Unit)?
) :
    MultiTypeAdapter() {
    /**
     * Ordinals serve as the view type ids registered in init (TITLE 0, BIG_TITLE 1, CONTENT_MIDDLE
     * 2, CONTENT_FOOTER 3), so reordering the constants changes which id each delegate gets.
     */
    enum class ItemType {
        TITLE, BIG_TITLE, CONTENT_MIDDLE, CONTENT_FOOTER
    }

    // 是否是被授权界面，区分显示“授权”或“被授权”
    fun isBeAuthorized(): Boolean {
        return beAuthorized
    }

    // 列表标题
    inner class TitleViewHolder(headerViewBinding: HeaderItemBinding) :
        BaseViewHolder(headerViewBinding.root) {
        private val binding = headerViewBinding

        fun bindTitle(newTitle: String) {
            binding.titleView.text = newTitle
        }
    }

    /**
     * Binds plain section headers whose item data is the title string itself.
     */
    private inner class TitleItemDelegate : ItemDelegate<TitleViewHolder, String>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TitleViewHolder {
            return TitleViewHolder(
                HeaderItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
        }

        override fun onBindViewHolder(
            viewHolder: TitleViewHolder,
            position: Int,
            index: Int,
            title: String,
            payloads: List<Any>?
        ) {
            viewHolder.bindTitle(title)
        }
    }

    // 大标题
    inner class BigTitleViewHolder(headerViewBinding: BigTitleItemBinding) :
        BaseViewHolder(headerViewBinding.root) {
        private var title: String? = null
        private val binding = headerViewBinding

        fun bindTitle(newTitle: String) {
            title = newTitle
            binding.titleView.text = newTitle
        }
    }

    /**
     * Works like the plain title delegate but inflates the big title layout.
     */
    private inner class BigTitleItemDelegate : ItemDelegate<BigTitleViewHolder, String>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BigTitleViewHolder {
            return BigTitleViewHolder(
                BigTitleItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
        }

        override fun onBindViewHolder(
            viewHolder: BigTitleViewHolder,
            position: Int,
            index: Int,
            title: String,
            payloads: List<Any>?
        ) {
            viewHolder.bindTitle(title)
        }
    }

    // 内容区域
    inner class ContentItemViewHolder(contentViewBinding: PageItemBinding) :
        BaseViewHolder(contentViewBinding.root) {
        private val binding = contentViewBinding

        /**
         * Fills every part of one order row on each bind, so a recycled holder keeps nothing from
         * its previous order.
         */
        fun bindOrderInfo(newInfo: AuthorizeOrderInfo, footer: Boolean) {
            // A footer row gets the footer background and hides the divider with INVISIBLE, which
            // keeps its space; a middle row uses the middle background and shows the divider.
            if (footer) {
                binding.root.background =
                    ActionBarStyle.bgItemFooter.getDrawableWithContext()
                binding.divider.visibility = View.INVISIBLE
            } else {
                binding.root.background =
                    ActionBarStyle.bgItemMiddle.getDrawableWithContext()
                binding.divider.visibility = View.VISIBLE
            }
            val orderNumber = newInfo.orderNo
            // A null or empty order number removes the order line with GONE, so the row collapses
            // instead of showing a blank label.
            if (orderNumber.isNullOrEmpty()) {
                binding.timeView.visibility = View.GONE
            } else {
                binding.timeView.visibility = View.VISIBLE
                binding.timeView.text = StringRes3.orderNoFormat.getStringFormatted(newInfo.orderNo)
            }
            val gift = newInfo.accreditCount
            // For a count of 3 the subtitle reads 被授权3台 or 授权3台, and the text "3" is passed to
            // highlightSpans with a ForegroundColorSpan in the highlight colour.
            if (isBeAuthorized()) {
                binding.subtitleView.text = SpannableStringBuilder("被授权${gift}台").highlightSpans(
                    "${gift}",
                    ForegroundColorSpan(ColorRes2.highlight.getColor2())
                )
            } else {
                binding.subtitleView.text = SpannableStringBuilder("授权${gift}台").highlightSpans(
                    "${gift}",
                    ForegroundColorSpan(ColorRes2.highlight.getColor2())
                )
            }
            // titleView carries the creation time formatted from milliseconds, while timeView
            // above carries the order number.
            binding.titleView.text = DateUtils.formatChineseDateTime(newInfo.createTimeInMills)
            // Reset on each bind so the click reports the order now shown by this recycled holder.
            binding.root.setOnClickFastListener { itemClickCallback?.invoke(newInfo) }
        }
    }

    /**
     * Draws middle rows; the footer flag is always false here.
     */
    private inner class ContentItemDelegate :
        ItemDelegate<ContentItemViewHolder, AuthorizeOrderInfo>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentItemViewHolder {
            return ContentItemViewHolder(
                PageItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
        }

        override fun onBindViewHolder(
            viewHolder: ContentItemViewHolder,
            position: Int,
            index: Int,
            orderInfo: AuthorizeOrderInfo,
            payloads: List<Any>?
        ) {
            viewHolder.bindOrderInfo(orderInfo, false)
        }
    }

    /**
     * Same as ContentItemDelegate except that it passes true for footer.
     */
    private inner class ContentItemFooterDelegate :
        ItemDelegate<ContentItemViewHolder, AuthorizeOrderInfo>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentItemViewHolder {
            return ContentItemViewHolder(
                PageItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(
            viewHolder: ContentItemViewHolder,
            position: Int,
            index: Int,
            orderInfo: AuthorizeOrderInfo,
            payloads: List<Any>?
        ) {
            viewHolder.bindOrderInfo(orderInfo, true)
        }
    }

    /**
     * Each delegate is registered under its ItemType ordinal, which is the view type the base
     * adapter uses to choose it.
     */
    init {
        registerDelegate(ItemType.TITLE.ordinal, TitleItemDelegate())
        registerDelegate(ItemType.BIG_TITLE.ordinal, BigTitleItemDelegate())
        registerDelegate(
            ItemType.CONTENT_MIDDLE.ordinal, ContentItemDelegate()
        )
        registerDelegate(
            ItemType.CONTENT_FOOTER.ordinal, ContentItemFooterDelegate()
        )
    }
}
