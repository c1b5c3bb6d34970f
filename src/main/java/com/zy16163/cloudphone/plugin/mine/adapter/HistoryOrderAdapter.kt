/*
 * Renders a sectioned order history list: title rows show a plain string, and each order row is
 * drawn either as a middle card or as the closing footer card of a group. The adapter registers
 * one delegate per ItemType; each delegate inflates its own binding and forwards the bound item to
 * a view holder. The two order delegates share ContentViewHolder and differ only in the flag they
 * pass to bindOrder, which picks the background and divider.
 */
package com.zy16163.cloudphone.plugin.mine.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.zy16163.cloudphone.api.data.OrderInfo
import com.zy16163.cloudphone.core.BaseViewHolder
import com.zy16163.cloudphone.core.Colors
import com.zy16163.cloudphone.core.DateUtils
import com.zy16163.cloudphone.core.HistoryOrderContentBinding
import com.zy16163.cloudphone.core.HistoryOrderTitleBinding
import com.zy16163.cloudphone.core.ItemDelegate
import com.zy16163.cloudphone.core.MultiTypeAdapter
import com.zy16163.cloudphone.core.Strings
import com.zy16163.cloudphone.core.getDrawableWithContext
import com.zy16163.cloudphone.core.getStringFormatted

class HistoryOrderAdapter(private val activity: Activity) : MultiTypeAdapter() {

    private val tag = "HistoryOrderAdapter"
    
    /**
     * View type keys are the enum constants' hashCode values, so code that adds items must tag
     * them with the same ItemType hashCode to reach the right delegate.
     */
    init {
        registerDelegate(ItemType.TITLE.hashCode(), TitleItemDelegate())
        registerDelegate(ItemType.CONTENT_MIDDLE.hashCode(), MiddleContentDelegate())
        registerDelegate(ItemType.CONTENT_FOOTER.hashCode(), FooterContentDelegate())
    }
    

    enum class ItemType {
        TITLE,
        CONTENT_MIDDLE,
        CONTENT_FOOTER
    }
    
    class ContentViewHolder(private val binding: HistoryOrderContentBinding) : BaseViewHolder(binding.root) {

        private var order: OrderInfo? = null
        
        /**
         * When invisible is true the row gets the footer background and its divider is hidden but
         * still takes space; when false it gets the middle background and a visible divider.
         */
        fun bindOrder(newInfo: OrderInfo, invisible: Boolean) {
            order = newInfo
            
            if (invisible) {
                binding.root.background = Colors.orderFooterBackground.getDrawableWithContext()
                binding.divider.isInvisible = true
            } else {
                binding.root.background = Colors.orderMiddleBackground.getDrawableWithContext()
                binding.divider.isVisible = true
            }
            
            // When tradeAmount is null the amount text view is not written here.
            newInfo.tradeAmount?.let {
                binding.amountText.text = Strings.amountFormat.getStringFormatted(it)
            }

            binding.goodsNameText.text = newInfo.goodsName
            
            // A true isPartialDay formats hours with count, a false one formats days with count,
            // and a null rechargeInfo or flag leaves the duration text as it was.
            if (newInfo.rechargeInfo?.isPartialDay == true) {
                binding.durationText.text = Strings.hoursFormat.getStringFormatted(
                    newInfo.rechargeInfo?.hours, newInfo.count
                )
            } else if (newInfo.rechargeInfo?.isPartialDay == false) {
                binding.durationText.text = Strings.daysFormat.getStringFormatted(
                    newInfo.rechargeInfo?.days, newInfo.count
                )
            }
            
            binding.timeText.text = DateUtils.formatChineseDateTime(newInfo.paidTimeMillis)

            // The literal is compared first so a null payType simply matches neither branch; any
            // other value hides the icon and frees its space.
            if ("pay" == newInfo.rechargeTypeInfo?.payType) {
                binding.payTypeIcon.setImageDrawable(Colors.payIcon.getDrawableWithContext())
                binding.payTypeIcon.isVisible = true
            } else if ("repay" == newInfo.rechargeTypeInfo?.payType) {
                binding.payTypeIcon.setImageDrawable(Colors.repayIcon.getDrawableWithContext())
                binding.payTypeIcon.isVisible = true
            } else {
                binding.payTypeIcon.isGone = true
            }
        }
    }
    
    
    /*
        标题区viewHolder
     */
    class HeaderViewHolder(private val binding: HistoryOrderTitleBinding) : BaseViewHolder(binding.root) {
        
        /**
         * Holds the last string passed to setTitle, which is also what the title view shows.
         */
        private var title: String? = null

        fun setTitle(newTitle: String) {
            title = newTitle
            binding.titleText.text = title
        }
    }
    
    
    /*
        标题区delegate项
     */
    class TitleItemDelegate : ItemDelegate<HeaderViewHolder, String>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder {
            // attachToRoot is false because the list adds the row view to the parent itself; the
            // parent is only used for layout params.
            val itemView = HistoryOrderTitleBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return HeaderViewHolder(itemView)
        }

        override fun onBindViewHolder(viewHolder: HeaderViewHolder, position: Int, listPosition: Int, item: String, payloads: List<Any>?) {
            viewHolder.setTitle(item)
        }
    }


    /*
        内容区中间
     */
    class MiddleContentDelegate : ItemDelegate<ContentViewHolder, OrderInfo>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentViewHolder {
            return ContentViewHolder(HistoryOrderContentBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        override fun onBindViewHolder(
            viewHolder: ContentViewHolder,
            position: Int,
            listPosition: Int,
            item: OrderInfo,
            payloads: List<Any>?
        ) {
            // Passing false gives the middle-card look with a visible divider.
            viewHolder.bindOrder(item, false)
        }
    }



    /*
        内容区下方
     */
    class FooterContentDelegate : ItemDelegate<ContentViewHolder, OrderInfo>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentViewHolder {
            return ContentViewHolder(HistoryOrderContentBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        override fun onBindViewHolder(
            viewHolder: ContentViewHolder,
            position: Int,
            listPosition: Int,
            item: OrderInfo,
            payloads: List<Any>?
        ) {
            // Passing true gives the footer look that ends a group, with no visible divider.
            viewHolder.bindOrder(item, true)
        }
    }
    
}
