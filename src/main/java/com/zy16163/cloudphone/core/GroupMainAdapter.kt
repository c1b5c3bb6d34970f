/*
 * Renders device groups, with header views added through addHeaderView; tapping any row opens that
 * group's device page through ARouter.
 */
package com.zy16163.cloudphone.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo

/**
 * 分组列表：每行一个分组（名称与设备数），点击进入该分组的设备页。
 */
class GroupMainAdapter : MultiTypeAdapter() {

    class GroupViewHolder(private val binding: ItemGroupBinding) : BaseViewHolder(binding.root) {
        fun bind(group: DeviceGroupInfo) {
            binding.nameText.text = group.name
            binding.countText.text = "${group.devicesCount}台"
            setOnClickListener {
                // The whole DeviceGroupInfo travels as the serializable extra GROUP_INFO, and the
                // tapped view's context starts the navigation.
                ARouter.getInstance().build("/device/GroupContentActivity")
                    .withSerializable("GROUP_INFO", group)
                    .navigation(it.context)
            }
        }
    }

    /**
     * Forwards to addHeader unchanged.
     */
    fun addHeaderView(view: View) = addHeader(view)

    init {
        // One delegate serves the header, content and footer types, so items of any of them bind
        // as a group row.
        registerDelegates(arrayOf(ItemType2.HEADER, ItemType2.CONTENT, ItemType2.FOOTER),
            object : ItemDelegate<GroupViewHolder, DeviceGroupInfo>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder =
                    GroupViewHolder(ItemGroupBinding.inflate(LayoutInflater.from(parent.context), parent, false))

                override fun onBindViewHolder(
                    viewHolder: GroupViewHolder,
                    position: Int,
                    viewType: Int,
                    item: DeviceGroupInfo,
                    payloads: List<Any>?
                ) = viewHolder.bind(item)
            })
    }
}
