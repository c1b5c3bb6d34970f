/*
 * Feeds TransferDetailInfo items through HeaderFooterRecyclerAdapter. This class only builds and
 * binds content rows, and all of them share one view type.
 */
package com.zy16163.cloudphone.core

import android.view.LayoutInflater
import android.view.ViewGroup
import com.zy16163.cloudphone.api.device.data.TransferDetailInfo

/**
 * 转移记录详情中的设备列表：设备名、机型与转移时剩余的时长。
 */
class TransferDetailAdapter :
    HeaderFooterRecyclerAdapter<TransferDetailAdapter.ViewHolder, TransferDetailInfo>() {

    class ViewHolder(private val binding: ItemTransferDetailBinding) : BaseViewHolder(binding.root) {
        fun bind(info: TransferDetailInfo) {
            // A null name shows the device id instead; an empty name still shows as empty.
            binding.nameText.text = info.name ?: info.deviceId
            binding.typeText.text = info.mobileType
            // For example, 5,400,000 ms shows as 1 hour 30 minutes.
            binding.remainText.text = TimeFormatter.format(info.remainTimeInMills)
        }
    }

    override fun getContentItemViewType(position: Int): Int = 0

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemTransferDetailBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindContentViewHolder(holder: ViewHolder, position: Int, payloads: List<Any>?) {
        holder.bind(contents[toContentPosition(position)])
    }
}
