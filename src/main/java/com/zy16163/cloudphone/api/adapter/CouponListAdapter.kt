/*
 * Shows a list of coupons in a RecyclerView that can have headers and footers, keeps at most one
 * coupon selected, and reports each selection change to an optional listener. Row clicks and
 * setSelectedPosition both go through selectItem. It moves or clears the selection, refreshes the
 * old and new rows, and hands the chosen CouponDetail or null to the listener. Binding reads the
 * coupon at the content index and compares that index with selectedPosition to draw the check
 * state. Disabled coupons get a mask and are made non-clickable.
 */
package com.zy16163.cloudphone.api.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.zy16163.cloudphone.api.data.CouponDetail
import com.zy16163.cloudphone.api.data.RechargeInfo
import com.zy16163.cloudphone.core.CouponListItemBinding
import com.zy16163.cloudphone.core.DatePattern
import com.zy16163.cloudphone.core.HeaderFooterRecyclerAdapter
import com.zy16163.cloudphone.core.ViewTypes
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.setOnClickFastListener

class CouponListAdapter : HeaderFooterRecyclerAdapter<CouponListAdapter.CouponViewHolder, CouponDetail>() {

    /**
     * Index into contents, not an adapter position; NO_POSITION (-1) means nothing is selected,
     * and contents.getOrNull(-1) then yields null.
     */
    private var selectedPosition: Int = RecyclerView.NO_POSITION

    private var onItemClickListener: ((CouponDetail?) -> Unit)? = null

    // Selecting the already selected coupon again clears the selection.
    private fun selectItem(newPosition: Int) {
        val oldPosition = selectedPosition
        if (newPosition == oldPosition) selectedPosition = RecyclerView.NO_POSITION
        else selectedPosition = newPosition
        // Example: with 2 selected, tapping 5 refreshes rows 2 and 5 and passes contents[5].
        // Tapping 5 again sets -1, refreshes only row 5 and passes null.
        contents.getOrNull(oldPosition)?.apply { notifyContentItemChanged(oldPosition) }
        val selected = contents.getOrNull(selectedPosition)
        selected?.apply { notifyContentItemChanged(selectedPosition) }
        // The listener is called on every selection change, including a clear, when it receives
        // null.
        onItemClickListener?.invoke(selected)
    }

    fun setSelectedPosition(position: Int) {
        selectItem(position)
    }

    fun setOnItemClickListener(listener: ((CouponDetail?) -> Unit)?) {
        onItemClickListener = listener
    }

    override fun getContentItemViewType(position: Int) = ViewTypes.couponItem

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): CouponViewHolder {
        val binding = CouponListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CouponViewHolder(binding).also { holder ->
            binding.root.setOnClickFastListener {
                // The position is read at click time because holders are reused. It goes through
                // toContentPosition so the stored index matches the one bind compares against.
                selectItem(toContentPosition(holder.adapterPosition))
            }
        }
    }

    override fun onBindContentViewHolder(
        viewHolder: CouponViewHolder,
        position: Int,
        payloads: List<Any>?) {
        // Payloads are ignored, so every update rebinds the whole row.
        viewHolder.bind(toContentPosition(position))
    }

    private fun updateDisabledMask(
        enabled: Boolean,
        binding: CouponListItemBinding,
        detail: CouponDetail
    ) {
        binding.root.isClickable = enabled
        binding.disabledMask.isVisible = enabled.not()
    }

    private fun updateSelectedIcon(
        selected: Boolean,
        binding: CouponListItemBinding,
        detail: CouponDetail
    ) {
        binding.payTypeSelectedIcon.isVisible = selected
        binding.root.isSelected = selected
    }

    inner class CouponViewHolder(private val binding: CouponListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(position: Int) {
            // A position outside contents leaves the row's views unchanged.
            val detail = contents.getOrNull(position) ?: return
            binding.apply {
                name.text = detail.name
                price.text = RechargeInfo.PriceFormatter.formatPrice(detail.reducedValue)
                hint.text = detail.hint
                couponExpireTime.apply {
                    // The expiry line is shown only when the server sent an expire time. When
                    // hidden, its old text is left in place.
                    isVisible = detail.expireTimeSecond != null
                    if (detail.expireTimeSecond != null) {
                        text = DatePattern.expireTimeFormat.getStringFormatted(detail.expireTimeText)
                    }
                }
                // Label text depends on couponType, with a general fallback for null or any other
                // value.
                payTypeLabel.text = when (detail.couponType) {
                    "group_purchase" -> "团购"
                    "first_purchase" -> "首购"
                    else -> "券"
                }
                updateSelectedIcon(position == selectedPosition, this, detail)
                updateDisabledMask(detail.enable, this, detail)
            }
        }
    }
}
