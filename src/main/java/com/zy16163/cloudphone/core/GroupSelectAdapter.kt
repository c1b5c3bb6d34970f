/*
 * Shows device groups as rounded cards in a header/footer-aware RecyclerView adapter and reports
 * taps through onGroupClick with the group's id. Adapter positions are converted with
 * toContentPosition before bind looks the group up in contents.
 */
package com.zy16163.cloudphone.core

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo

class GroupSelectAdapter :
    HeaderFooterRecyclerAdapter<GroupSelectAdapter.GroupViewHolder, DeviceGroupInfo>() {

    var onGroupClick: ((String) -> Unit)? = null

    inner class GroupViewHolder(private val binding: RoundedCardBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(position: Int) {
            // An out-of-range index returns without touching the holder, so a recycled card keeps
            // its earlier text and click listener.
            val group = contents.getOrNull(position) ?: return
            binding.apply {
                titleText.text = group.name
                root.setOnClickListener {
                    // onGroupClick is read at click time, so assigning it later still reaches
                    // cards already bound; while it is null, taps do nothing.
                    onGroupClick?.invoke(group.id)
                }
            }
        }
    }

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder =
        GroupViewHolder(
            RoundedCardBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false,
            )
        )

    override fun getContentItemViewType(position: Int): Int = ItemLayoutIds.group_item

    /**
     * Payloads in list are ignored; every bind redraws the whole card.
     */
    override fun onBindContentViewHolder(
        viewHolder: GroupViewHolder,
        position: Int,
        list: List<Any>?,
    ) = viewHolder.bind(toContentPosition(position))
}
