/*
 * Renders operation entries, each with an icon and a title, in an adapter that can also hold
 * headers and footers. Binding maps the adapter position to a content index and wires the row
 * click to the item's optional callback. Every content row uses the single CONTENT view type.
 */
package com.zy16163.cloudphone.plugin.exchange.adpater

import android.view.LayoutInflater
import android.view.ViewGroup
import com.zy16163.cloudphone.core.BaseViewHolder
import com.zy16163.cloudphone.core.HeaderFooterRecyclerAdapter
import com.zy16163.cloudphone.core.ItemExchangeOperationBinding
import com.zy16163.cloudphone.core.ItemType2
import com.zy16163.cloudphone.core.ExchangeOperationItem
import com.zy16163.cloudphone.core.setOnClickFastListener

class ExchangeOperationAdapter :
    HeaderFooterRecyclerAdapter<ExchangeOperationAdapter.ContentViewHolder, ExchangeOperationItem>() {
    override fun onBindContentViewHolder(
        viewHolder: ContentViewHolder,
        position: Int,
        payloads: List<Any>?
    ) {
        // The adapter position also counts headers, so it is converted to a content index before
        // contents is read.
        val item = contents[toContentPosition(position)]
        val itemBinding = viewHolder.binding
        itemBinding.icon.setImageResource(item.icon)
        itemBinding.title.text = item.title
        // The listener is replaced on every bind, so a recycled row always calls the callback of
        // the item it now shows. A null onClick makes the click do nothing.
        itemBinding.root.setOnClickFastListener {
            item.onClick?.invoke()
        }
    }

    override fun getContentItemViewType(position: Int): Int {
        return ItemType2.CONTENT
    }

    override fun onCreateContentViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): ContentViewHolder {
        val itemBinding =
            ItemExchangeOperationBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
        return ContentViewHolder(itemBinding)
    }

    class ContentViewHolder(
        val binding: ItemExchangeOperationBinding,
    ) : BaseViewHolder(binding.root)

}
