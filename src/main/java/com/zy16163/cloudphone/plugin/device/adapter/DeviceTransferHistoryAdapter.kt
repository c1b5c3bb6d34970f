/*
 * Shows transfer history as a list of title rows and content card rows, built on MultiTypeAdapter.
 * The init block registers three delegates, one per ItemType, each keyed by that constant's
 * hashCode. The middle and footer delegates inflate the same TransferItemBinding into
 * ContentItemViewHolder. They differ only in the isFooter flag passed to bindData, which picks the
 * card background and whether the divider shows. Clicking a content row hands that row's
 * TransferHistoryInfo to itemClickCallback, if one was supplied.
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
import androidx.core.view.isVisible
import com.zy16163.cloudphone.core.BaseViewHolder
import com.zy16163.cloudphone.core.DateUtils
import com.zy16163.cloudphone.core.ItemDelegate
import com.zy16163.cloudphone.core.MultiTypeAdapter
import com.zy16163.cloudphone.common.TransferItemBinding
import com.zy16163.cloudphone.common.TransferTitleBinding
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.getDrawableWithContext
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.highlightSpans
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.plugin.device.R
import com.zy16163.cloudphone.api.device.data.TransferHistoryInfo

/**
 * itemClickCallback may be null. Content rows still get a click listener, but tapping them then
 * does nothing.
 */
class DeviceTransferHistoryAdapter(
    private val itemClickCallback: ((TransferHistoryInfo) -> Unit)?,
) : MultiTypeAdapter() {

    /**
     * These constants are not used as view types directly. Each one's hashCode() is the key passed
     * to registerDelegate, so any code that routes items to a delegate has to use that same key.
     */
    enum class ItemType {
        TITLE,
        CONTENT_MIDDLE,
        CONTENT_FOOTER
    }

    /**
     * All three delegates are registered while the adapter is being constructed, so they exist
     * before any row is created or bound.
     */
    init {
        registerDelegate(
            ItemType.TITLE.hashCode(),
            object : ItemDelegate<TitleViewHolder, String>() {
                override fun onBindViewHolder(
                    viewHolder: TitleViewHolder,
                    position: Int,
                    positionInContents: Int,
                    title: String,
                    payloads: List<Any>
                ) {
                    viewHolder.setTitle(title)
                }

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TitleViewHolder {
                    return TitleViewHolder(
                        TransferTitleBinding.inflate(
                            LayoutInflater.from(parent.context),
                            parent,
                            false
                        )
                    )
                }
            }
        )
        // Middle rows call bindData with isFooter false, which gives them the plain white card and
        // a visible divider.
        registerDelegate(
            ItemType.CONTENT_MIDDLE.hashCode(),
            object : ItemDelegate<ContentItemViewHolder, TransferHistoryInfo>() {
                override fun onBindViewHolder(
                    viewHolder: ContentItemViewHolder,
                    position: Int,
                    positionInContents: Int,
                    historyInfo: TransferHistoryInfo,
                    payloads: List<Any>
                ) {
                    viewHolder.bindData(historyInfo, false)
                }

                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): ContentItemViewHolder {
                    return ContentItemViewHolder(
                        TransferItemBinding.inflate(
                            LayoutInflater.from(parent.context),
                            parent,
                            false
                        )
                    )
                }
            },
        )
        // This delegate inflates the same layout as CONTENT_MIDDLE. Only isFooter = true differs,
        // which selects the footer background and hides the divider.
        registerDelegate(
            ItemType.CONTENT_FOOTER.hashCode(),
            object : ItemDelegate<ContentItemViewHolder, TransferHistoryInfo>() {
                override fun onBindViewHolder(
                    viewHolder: ContentItemViewHolder,
                    position: Int,
                    positionInContents: Int,
                    historyInfo: TransferHistoryInfo,
                    payloads: List<Any>
                ) {
                    viewHolder.bindData(historyInfo, isFooter = true)
                }

                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): ContentItemViewHolder {
                    return ContentItemViewHolder(
                        TransferItemBinding.inflate(
                            LayoutInflater.from(parent.context),
                            parent,
                            false
                        )
                    )
                }
            },
        )
    }

    inner class TitleViewHolder(private val headerViewBinding: TransferTitleBinding) :
        BaseViewHolder(headerViewBinding.root) {

        private var title: String? = null

        fun setTitle(newTitle: String) {
            this.title = newTitle
            headerViewBinding.titleText.text = newTitle
        }
    }

    inner class ContentItemViewHolder(private val contentViewBinding: TransferItemBinding) :
        BaseViewHolder(contentViewBinding.root) {

        private var info: TransferHistoryInfo? = null

        /**
         * Every branch below sets both visibility and content, because recycled holders keep
         * whatever the previous row left behind. Dropping an else branch would let an old id,
         * count or background show on the wrong row.
         */
        fun bindData(newInfo: TransferHistoryInfo, isFooter: Boolean) {
            this.info = newInfo
            if (isFooter) {
                contentViewBinding.root.background = R.drawable.bg_white_8_card.getDrawableWithContext()
                // INVISIBLE hides the divider but keeps its space, so footer rows keep the same
                // height as middle rows.
                contentViewBinding.divider.visibility = View.INVISIBLE
            } else {
                contentViewBinding.root.background = R.drawable.bg_white_card.getDrawableWithContext()
                contentViewBinding.divider.visibility = View.VISIBLE
            }
            // A null or empty id hides the id line entirely rather than showing the format string
            // with nothing in it.
            if (newInfo.id.isNullOrEmpty()) {
                contentViewBinding.idText.isVisible = false
            } else {
                contentViewBinding.idText.isVisible = true
                contentViewBinding.idText.text =
                    R.string.transfer_item_id_format.getStringFormatted(newInfo.id)
            }
            val transferDetailList = newInfo.transferDetailList
            // When the list is null or empty, the count line is hidden. When it has, say, 3
            // entries, "3" is formatted into transfer_item_count_format. The text matching "3" is
            // then styled at 14dp, in bold, in theme_3 colour.
            if (transferDetailList.isNullOrEmpty()) {
                contentViewBinding.countText.isVisible = false
            } else {
                contentViewBinding.countText.isVisible = true
                contentViewBinding.countText.text = SpannableStringBuilder(
                    R.string.transfer_item_count_format.getStringFormatted(
                        transferDetailList.size.toString()
                    )
                ).highlightSpans(
                    transferDetailList.size.toString(),
                    AbsoluteSizeSpan(14.intDpToPx()),
                    StyleSpan(Typeface.BOLD),
                    ForegroundColorSpan(R.color.theme_3.getColor2()),
                )
            }
            // updateTimeInMills is passed as-is to DateUtils.formatChineseDateTime; this line
            // applies no null or zero handling of its own.
            contentViewBinding.timeText.text = DateUtils.formatChineseDateTime(newInfo.updateTimeInMills)
            // The listener is set again on every bind, so the lambda captures the newInfo
            // currently shown. A click therefore reports this row, not a row the holder displayed
            // earlier.
            contentViewBinding.root.setOnClickFastListener {
                itemClickCallback?.invoke(newInfo)
            }
        }

    }
}
