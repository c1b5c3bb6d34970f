/*
 * Lists device groups with a delete button on each row; a delete tap hands the group id to the
 * listener set through setOnDeleteClickListener.
 */
package com.zy16163.cloudphone.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo

/**
 * 管理分组：每行一个自建分组，带删除按钮，点删除回调分组 ID。
 */
class GroupInfoAdapter : HeaderFooterRecyclerAdapter<GroupInfoAdapter.ViewHolder, DeviceGroupInfo>() {

    /**
     * Read when the button is tapped, so setting it after binding still works; null ignores taps.
     */
    private var onDeleteClick: ((String) -> Unit)? = null

    fun setOnDeleteClickListener(listener: ((String) -> Unit)?) {
        onDeleteClick = listener
    }

    inner class ViewHolder(private val binding: ItemGroupBinding) : BaseViewHolder(binding.root) {
        fun bind(group: DeviceGroupInfo) {
            binding.nameText.text = group.name
            // Shows the count followed by the unit character 台.
            binding.countText.text = "${group.devicesCount}台"
            binding.deleteButton.visibility = View.VISIBLE
            binding.deleteButton.setOnClickFastListener { onDeleteClick?.invoke(group.id) }
        }
    }

    override fun getContentItemViewType(position: Int): Int = ItemType2.CONTENT

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemGroupBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindContentViewHolder(holder: ViewHolder, position: Int, payloads: List<Any>?) {
        // contents is indexed through toContentPosition, not the raw adapter position.
        holder.bind(contents[toContentPosition(position)])
    }
}
