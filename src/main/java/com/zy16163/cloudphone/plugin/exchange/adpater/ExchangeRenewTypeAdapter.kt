/*
 * Shows renewal types as a single-choice list. The choice is stored as a content index in
 * selectedPosition. A row click, or an outside call to selectPosition, updates that index, reports
 * the chosen RechargeTypeInfo to the listener, and rebinds every row so each toggle shows whether
 * its row is the selected one.
 */
package com.zy16163.cloudphone.plugin.exchange.adpater

import android.view.LayoutInflater
import android.view.ViewGroup
import com.zy16163.cloudphone.api.data.RechargeTypeInfo
import com.zy16163.cloudphone.core.BaseViewHolder
import com.zy16163.cloudphone.core.HeaderFooterRecyclerAdapter
import com.zy16163.cloudphone.core.ItemExchangeRenewTypeBinding
import com.zy16163.cloudphone.core.ItemType2
import com.zy16163.cloudphone.core.setOnClickFastListener

class ExchangeRenewTypeAdapter():
    HeaderFooterRecyclerAdapter<ExchangeRenewTypeAdapter.ContentViewHolder, RechargeTypeInfo>() {

    /**
     * -1 means nothing is selected. The value is compared against content indexes in
     * onBindContentViewHolder.
     */
    private var selectedPosition = -1
    private var onItemSelectedListener: ((RechargeTypeInfo) -> Unit)? = null

    class ContentViewHolder(
        val binding: ItemExchangeRenewTypeBinding
    ) : BaseViewHolder(binding.root)

    /**
     * Choosing the current index again returns early, so the listener does not fire twice. An
     * index outside contents still becomes the selection, but no listener is called, and after the
     * rebind no toggle is on.
     */
    fun selectPosition(position: Int) {
        if (selectedPosition == position) {
            return
        }
        selectedPosition = position
        val data = contents.getOrNull(selectedPosition)
        if (data != null) {
            onItemSelectedListener?.let {
                it.invoke(data)
            }
        }
        /**
         * A full rebind is used because both the old row and the new row must redraw their
         * toggles.
         */
        notifyDataSetChanged()
    }

    override fun onCreateContentViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): ContentViewHolder {
        val itemBinding =
            ItemExchangeRenewTypeBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
        val viewHolder = ContentViewHolder(itemBinding)
        itemBinding.root.setOnClickFastListener {
            // The position is read at click time rather than captured when the holder is created,
            // because the same view is rebound to different rows.
            selectPosition(viewHolder.bindingAdapterPosition)
        }
        return viewHolder
    }

    override fun onBindContentViewHolder(
        viewHolder: ContentViewHolder,
        position: Int,
        payloads: List<Any>?
    ) {
        val contentPosition = toContentPosition(position)
        val data = contents[contentPosition]
        // Only the row whose content index equals selectedPosition shows its toggle as on.
        viewHolder.binding.toggle.isOn = contentPosition == selectedPosition
        viewHolder.binding.name.text = data.name
    }

    override fun getContentItemViewType(position: Int): Int {
        return ItemType2.CONTENT
    }

    fun setOnItemSelectedListener(listener: ((RechargeTypeInfo) -> Unit)?) {
        onItemSelectedListener = listener
    }
}
