/*
 * RecyclerView adapter for recharge options with single selection, built on a base adapter whose
 * toContentPosition converts adapter positions to content indexes. Clicks and setSelectedPosition
 * both go through updateSelection, which refreshes the old and new rows and reports the newly
 * selected RechargeInfo to the listener. updatePrice writes a computed price result into matching
 * items, and each holder's bind reads the current selection and price fields to fill its row.
 */
package com.zy16163.cloudphone.core

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zy16163.cloudphone.api.data.ComputePriceResponse
import com.zy16163.cloudphone.api.data.RechargeInfo
import kotlin.math.round as roundValue

class RechargeInfoAdapter : HeaderFooterRecyclerAdapter<RechargeInfoAdapter.RechargeViewHolder, RechargeInfo>() {
    /**
     * Index into contents, not the adapter position. NO_POSITION means nothing is selected.
     */
    private var selectedPosition: Int = RecyclerView.NO_POSITION
    private var selectionListener: ((RechargeInfo) -> Unit)? = null

    override fun getContentItemViewType(position: Int) = ViewTypes.RECHARGE_ITEM

    override fun onCreateContentViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RechargeViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        val binding = RechargeItemBinding.inflate(inflater, viewGroup, false)
        return RechargeViewHolder(binding).apply {
            // The listener reads bindingAdapterPosition at click time, so it gets the current
            // position even after items move without a rebind.
            binding.root.setOnClickListener { view ->
                onItemClick(this, view)
            }
        }
    }

    private fun onItemClick(viewHolder: RechargeViewHolder, view: View) {
        val position = viewHolder.bindingAdapterPosition
        val contentPosition = toContentPosition(position)
        updateSelection(contentPosition, true)
    }

    override fun onBindContentViewHolder(viewHolder: RechargeViewHolder, position: Int, payloads: List<Any>?) {
        viewHolder.bind(position)
    }

    /**
     * With the default force = true, selecting the already selected index does nothing; force =
     * false refreshes that row again and fires the listener again.
     */
    fun setSelectedPosition(position: Int, force: Boolean = true) {
        updateSelection(position, force)
    }

    /**
     * An index outside contents, such as NO_POSITION (-1), is still stored but refreshes no new
     * row and fires no listener; the old row is refreshed only if its index is valid.
     */
    private fun updateSelection(position: Int, force: Boolean) {
        if (selectedPosition == position && force) {
            return
        }
        contents.getOrNull(selectedPosition)?.let {
            notifyContentItemChanged(selectedPosition)
        }
        selectedPosition = position
        contents.getOrNull(selectedPosition)?.let {
            notifyContentItemChanged(selectedPosition)
            selectionListener?.invoke(it)
        }
    }

    fun setOnSelectListener(listener: ((RechargeInfo) -> Unit)?) {
        this.selectionListener = listener
    }

    /**
     * Updates every item whose id matches, in place. The coupon type is overwritten only when the
     * item already has one, while unit price and prompt text always are.
     */
    fun updatePrice(rechargeInfo: RechargeInfo, computePriceResponse: ComputePriceResponse) {
        contents.forEachIndexed { index, info ->
            if (info.id == rechargeInfo.id) {
                if (info.selectedCouponType != null) {
                    info.selectedCouponType = computePriceResponse.couponType
                }
                info.selectedCouponUnitPrice = computePriceResponse.unitPrice
                info.selectedCouponPromptText = computePriceResponse.promptText
                notifyContentItemChanged(index)
            }
        }
    }

    /**
     * Unlike updateSelection, this does not call the selection listener.
     */
    fun clearSelection() {
        val oldPosition = selectedPosition
        selectedPosition = RecyclerView.NO_POSITION
        if (contents.getOrNull(oldPosition) != null) {
            notifyContentItemChanged(oldPosition)
        }
    }

    inner class RechargeViewHolder(private val binding: RechargeItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(position: Int) {
            val contentPosition = toContentPosition(position)
            // Returns without touching the views when the mapped index is outside contents.
            val rechargeInfo = contents.getOrNull(contentPosition) ?: return
            binding.let { b ->
                b.root.isSelected = contentPosition == selectedPosition

                with(b) {
                    renewItemRechargeName.text = rechargeInfo.name

                    //日期或小时
                    if (rechargeInfo.isPartialDay) {
                        //非整数天, 小时数
                        b.renewItemRechargeDuration.text = Strings.rechargeHours.getStringFormatted(rechargeInfo.hours)
                    } else {
                        b.renewItemRechargeDuration.text = Strings.rechargeDays.getStringFormatted(rechargeInfo.days)//N天的
                    }


                    //促销文字
                    if (rechargeInfo.displayPromptText.isNullOrBlank()) {
                        b.renewItemRechargePromptDesc.makeGone()
                    } else {
                        b.renewItemRechargePromptDesc.makeVisible()
                        b.renewItemRechargePromptDesc.text = rechargeInfo.displayPromptText
                    }

                    //原始价格以及单位价格
                    if (rechargeInfo.unitPrice > 0) {
                        // A positive unitPrice becomes the main price, with the original price
                        // shown struck through; otherwise the original price is the main price and
                        // the struck-through view is hidden.
                        renewItemRechargeOriginPrice.makeVisible()
                        renewItemRechargeOriginPrice.paintFlags =
                            renewItemRechargeOriginPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                        renewItemRechargeOriginPrice.text = Strings.rechargeOriginPrice.getStringFormatted(RechargeInfo.formatPrice(rechargeInfo.originalPrice))

                        renewItemRechargePrice.text = RechargeInfo.formatPrice(rechargeInfo.unitPrice)
                    } else {
                        renewItemRechargeOriginPrice.makeGone()
                        renewItemRechargePrice.text = RechargeInfo.formatPrice(rechargeInfo.originalPrice)
                    }

                    //单位价格显示
                    if (rechargeInfo.isPartialDay) {
                        // With zero hours or days the unit-price text is not set, which also skips
                        // the division.
                        if (rechargeInfo.hours > 0) {
                            // Rounds to one decimal: payPrice 25.0 over 6 hours gives 41.67 after
                            // multiplying by 10, then 42 after rounding, and 4.2 is shown.
                            val hourDisplay = roundValue(rechargeInfo.payPrice / rechargeInfo.hours * 10) / 10.0
                            renewItemRechargeUnitPrice.text =
                                Strings.rechargePricePerHour.getStringFormatted(RechargeInfo.formatPrice(hourDisplay, "0.0"))
                        }
                    } else if (rechargeInfo.days > 0) {
                        val dayDisplay = roundValue(rechargeInfo.payPrice / rechargeInfo.days * 10) / 10.0
                        renewItemRechargeUnitPrice.text =
                            Strings.rechargePricePerDay.getStringFormatted(RechargeInfo.formatPrice(dayDisplay, "0.0"))
                    }

                }
            }
        }
    }
}
