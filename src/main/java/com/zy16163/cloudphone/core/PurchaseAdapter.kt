/*
 * Binds recharge options into rows and keeps one of them selected by content index. All selection
 * goes through selectPosition: a row click calls it so the listener is told, while callers pass
 * onlyUpdateUI to only highlight a row. reported remembers the item last sent to the listener, so
 * a click on a row that is highlighted but was never announced still reaches it. updatePrice,
 * resetSelection and setSelectedRecharge change the RechargeInfo objects in contents and redraw
 * only the rows they touched; bind reads those fields to choose the price, prompt and average
 * price shown.
 */
package com.zy16163.cloudphone.core

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zy16163.cloudphone.R
import com.zy16163.cloudphone.api.data.ComputePriceResponse
import com.zy16163.cloudphone.api.data.RechargeInfo
import kotlin.math.roundToInt

/**
 * Recharge list of one purchase tab: single choice, per-item coupon prices and stock.
 */
class PurchaseAdapter : HeaderFooterRecyclerAdapter<PurchaseAdapter.RechargeViewHolder, RechargeInfo>() {

    /**
     * Content index of the selected row; NO_POSITION when nothing is selected.
     */
    private var selectedPosition = RecyclerView.NO_POSITION
    /**
     * Called only from selectPosition with onlyUpdateUI false; while it is null, selection still
     * happens but nobody hears of it.
     */
    private var itemSelectListener: ((RechargeInfo) -> Unit)? = null
    /** The item the listener last heard of. */
    private var reported: RechargeInfo? = null

    fun setItemSelectListener(listener: (RechargeInfo) -> Unit) {
        itemSelectListener = listener
    }

    /**
     * Selects the content row at [position]. With [onlyUpdateUI] the rows are redrawn without
     * telling the listener.
     */
    fun selectPosition(position: Int, onlyUpdateUI: Boolean) {
        // The old row is redrawn only if its index still points at an item, so NO_POSITION or an
        // index past the end is skipped.
        val oldPosition = selectedPosition
        // The new index is stored even when no item sits there; then no row is highlighted and the
        // method returns before any notification.
        selectedPosition = position
        if (contents.getOrNull(oldPosition) != null) {
            notifyContentItemChanged(oldPosition)
        }
        val item = contents.getOrNull(position) ?: return
        notifyContentItemChanged(position)
        if (!onlyUpdateUI) {
            // reported is set together with the listener call so the click handler can tell
            // whether this item was already announced.
            reported = item
            itemSelectListener?.invoke(item)
        }
    }

    /**
     * Drops the selected row without telling the listener.
     */
    fun clearSelection() {
        // reported is left as it was, so clearing does not count as telling the listener anything.
        val oldPosition = selectedPosition
        selectedPosition = RecyclerView.NO_POSITION
        if (contents.getOrNull(oldPosition) != null) {
            notifyContentItemChanged(oldPosition)
        }
    }

    /**
     * Drops the coupons chosen on every item, so prices show without them again.
     */
    fun resetSelection() {
        // Only rows that carry a chosen coupon type or coupon unit price are cleared and redrawn.
        contents.forEachIndexed { index, info ->
            if (info.selectedCouponType != null || info.selectedCouponUnitPrice != null) {
                info.clearSelectedCoupon()
                notifyContentItemChanged(index)
            }
        }
    }

    /**
     * Shows the coupon price the server computed for [rechargeInfo].
     */
    fun updatePrice(rechargeInfo: RechargeInfo, computePriceResponse: ComputePriceResponse) {
        // Every row whose id matches is updated, not only the first; an id with no row changes
        // nothing, and unit price and prompt text are replaced in all cases.
        contents.forEachIndexed { index, info ->
            if (info.id == rechargeInfo.id) {
                // A coupon type is only replaced once the user picked one; otherwise the server's
                // choice stays unpinned.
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
     * Records the [stock] left of the recharge [rechargeId].
     */
    fun setSelectedRecharge(rechargeId: String, stock: Int) {
        // Only the stock of the matching rows changes; selectedPosition is not touched.
        contents.forEachIndexed { index, info ->
            if (info.id == rechargeId) {
                info.stock = stock
                notifyContentItemChanged(index)
            }
        }
    }

    /**
     * The layout id doubles as the view type, so all content rows share one type.
     */
    override fun getContentItemViewType(position: Int) = R.layout.item_recharge

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RechargeViewHolder {
        // Inflated without attaching to the parent, which RecyclerView does itself.
        val binding = ItemRechargeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return RechargeViewHolder(binding).also { holder ->
            binding.root.setOnClickFastListener {
                // The position is read when the click happens, so it is still right after the
                // holder has been reused for another row.
                val position = toContentPosition(holder.adapterPosition)
                // The row selected for show only (a tab just opened) is still news to the listener.
                if (position != selectedPosition || contents.getOrNull(position) !== reported) {
                    selectPosition(position, false)
                }
            }
        }
    }

    override fun onBindContentViewHolder(holder: RechargeViewHolder, position: Int, payloads: List<Any>?) {
        // payloads are ignored, so every change redraws the whole row.
        holder.bind(toContentPosition(position))
    }

    inner class RechargeViewHolder(private val binding: ItemRechargeBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(contentPosition: Int) {
            // A content index with no item leaves the row as it was last bound.
            val item = contents.getOrNull(contentPosition) ?: return
            binding.root.isSelected = contentPosition == selectedPosition
            binding.tvPrice.text = item.name
            // Partial-day recharges show their length in hours, all others in days.
            binding.tvTimeInfo.text = if (item.isPartialDay) {
                StringRes.item_rent_time_single.getStringFormatted(item.hours)
            } else {
                StringRes.item_rent_time_day.getStringFormatted(item.days)
            }
            if (item.displayPromptText.isNullOrBlank()) {
                binding.purchaseItemRechargePromptDesc.makeGone()
            } else {
                binding.purchaseItemRechargePromptDesc.makeVisible()
                binding.purchaseItemRechargePromptDesc.text = item.displayPromptText
            }
            // A coupon or promotion price shows the original price struck through beside it.
            if (item.unitPrice > 0) {
                binding.purchaseItemRechargeOriginPrice.makeVisible()
                // OR-ing the flags keeps those already on the paint and does no harm when the row
                // is bound again.
                binding.purchaseItemRechargeOriginPrice.paintFlags =
                    binding.purchaseItemRechargeOriginPrice.paintFlags or Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG
                binding.purchaseItemRechargeOriginPrice.text = StringRes.item_recharge_origin_price
                    .getStringFormatted(RechargeInfo.formatPrice(item.originalPrice).orEmptyString())
                binding.tvSellPrice.text = RechargeInfo.formatPrice(item.unitPrice)
            } else {
                // With no coupon or promotion price, originalPrice becomes the sell price and the
                // struck-through line is hidden.
                binding.purchaseItemRechargeOriginPrice.makeGone()
                binding.tvSellPrice.text = RechargeInfo.formatPrice(item.originalPrice)
            }
            // Average price per hour or per day, one decimal place.
            if (item.isPartialDay) {
                // A zero hour count skips the average, so the division never runs with 0.
                if (item.hours > 0) {
                    val avgPrice = (item.payPrice / item.hours * 10).roundToInt() / 10.0
                    binding.tvDayPrice.text = StringRes.item_rent_time_hour_price
                        .getStringFormatted(RechargeInfo.formatPrice(avgPrice, "0.0").orEmptyString())
                }
            } else if (item.days > 0) {
                // For example, payPrice 25.0 over 7 days: 25 / 7 = 3.571, times 10 gives 35.71,
                // rounded to 36, divided by 10.0 gives 3.6.
                val avgPrice = (item.payPrice / item.days * 10).roundToInt() / 10.0
                binding.tvDayPrice.text = StringRes.item_rent_time_day_price
                    .getStringFormatted(RechargeInfo.formatPrice(avgPrice, "0.0").orEmptyString())
            }
        }
    }
}
