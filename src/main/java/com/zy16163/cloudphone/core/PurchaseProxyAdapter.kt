/*
 * Shows recharge options in a list with header and footer support and tracks one selected option
 * by its content position. Row clicks and calls to selectPosition both go through updateSelection,
 * which stores the new index and asks the old and new rows to redraw. Each bind then marks its row
 * selected when its content position matches the stored index. selectedItem and clearSelection
 * read and reset that same index, where -1 means nothing is selected.
 */
package com.zy16163.cloudphone.core

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zy16163.cloudphone.api.data.RechargeInfo
import kotlin.math.round as roundToInt

class PurchaseProxyAdapter :
    HeaderFooterRecyclerAdapter<PurchaseProxyAdapter.RechargeViewHolder, RechargeInfo>() {
    /**
     * Content index, not adapter index; -1 or any index outside contents counts as no selection,
     * and selectedItem then returns null.
     */
    private var selectedPosition = -1

    // With force set, selecting the already selected position does nothing
    private fun updateSelection(position: Int, force: Boolean = true) {
        if (selectedPosition == position && force) {
            return
        }
        // getOrNull skips the redraw when the old index is -1 or no longer inside contents.
        contents.getOrNull(selectedPosition)?.let {
            notifyContentItemChanged(selectedPosition)
        }
        selectedPosition = position
        contents.getOrNull(selectedPosition)?.let {
            notifyContentItemChanged(selectedPosition)
        }
    }

    fun clearSelection() {
        val oldPos = selectedPosition
        selectedPosition = -1
        contents.getOrNull(oldPos)?.let {
            notifyContentItemChanged(oldPos)
        }
    }

    override fun onCreateContentViewHolder(viewGroup: ViewGroup, viewType: Int): RechargeViewHolder {
        val binding = ItemRechargeBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
        return RechargeViewHolder(binding).apply {
            // Clicks use the default force, so tapping the already selected row leaves it selected
            // rather than toggling it off.
            binding.root.setOnClickListener {
                updateSelection(toContentPosition(adapterPosition))
            }
        }
    }

    override fun onBindContentViewHolder(viewHolder: RechargeViewHolder, position: Int, payloads: List<Any>?) {
        viewHolder.bind(position)
    }

    override fun getContentItemViewType(position: Int): Int {
        return StyleRes.item_recharge
    }

    /**
     * With force false, reselecting the current index still redraws that row.
     */
    fun selectPosition(position: Int, force: Boolean) {
        updateSelection(position, force)
    }

    inner class RechargeViewHolder(private val binding: ItemRechargeBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(position: Int) {
            val contentPosition = toContentPosition(position)
            // Bind does nothing when the index falls outside contents.
            val item = contents.getOrNull(contentPosition) ?: return
            binding.root.isSelected = contentPosition == selectedPosition
            binding.tvPrice.text = item.name
            if (item.isPartialDay) {
                binding.tvTimeInfo.text = StringRes.item_rent_time_single.getStringFormatted(item.hours)
            } else {
                binding.tvTimeInfo.text = StringRes.item_rent_time_day.getStringFormatted(item.days)
            }
            if (item.displayPromptText.isNullOrBlank()) {
                binding.purchaseItemRechargePromptDesc.makeGone()
            } else {
                binding.purchaseItemRechargePromptDesc.makeVisible()
                binding.purchaseItemRechargePromptDesc.text = item.displayPromptText
            }
            // A positive unitPrice is treated as a discount: the original price is struck through
            // and unitPrice becomes the sell price; otherwise the original price is shown as the
            // sell price.
            if (item.unitPrice > 0) {
                binding.purchaseItemRechargeOriginPrice.makeVisible()
                binding.purchaseItemRechargeOriginPrice.paintFlags =
                    binding.purchaseItemRechargeOriginPrice.paintFlags or Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG
                binding.purchaseItemRechargeOriginPrice.text =
                    StringRes.item_recharge_origin_price.getStringFormatted(RechargeInfo.formatPrice(item.originalPrice))
                binding.tvSellPrice.text = RechargeInfo.formatPrice(item.unitPrice)
            } else {
                binding.purchaseItemRechargeOriginPrice.makeGone()
                binding.tvSellPrice.text = RechargeInfo.formatPrice(item.originalPrice)
            }
            // Average price per unit, rounded to one decimal place
            if (item.isPartialDay) {
                if (item.hours > 0) {
                    // For example, payPrice 100 over 3 hours gives 333.3 after scaling, which
                    // rounds to 333 and then becomes 33.3; round sends ties to the even integer.
                    // With zero hours or days this label keeps whatever text it already had.
                    val avgPrice = roundToInt(item.payPrice.toDouble() / item.hours.toDouble() * 10) / 10.0
                    binding.tvDayPrice.text =
                        StringRes.item_rent_time_hour_price.getStringFormatted(RechargeInfo.formatPrice(avgPrice, "0.0"))
                }
            } else if (item.days > 0) {
                val avgPrice = roundToInt(item.payPrice.toDouble() / item.days.toDouble() * 10) / 10.0
                binding.tvDayPrice.text =
                    StringRes.item_rent_time_day_price.getStringFormatted(RechargeInfo.formatPrice(avgPrice, "0.0"))
            }
        }
    }

    val selectedItem: RechargeInfo?
        get() {
            return contents.getOrNull(selectedPosition)
        }
}
