/*
 * Shows group search results with GroupMainAdapter's holder, so a result looks the same as a row
 * in the main group list and opens the same page.
 */
package com.zy16163.cloudphone.core

import android.view.LayoutInflater
import android.view.ViewGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo

/**
 * 分组搜索结果：每行一个匹配的分组，点击进入该分组的设备页。
 */
class GroupSearchAdapter : MultiTypeAdapter() {

    init {
        // Only the content type is registered, unlike GroupMainAdapter, which also registers
        // header and footer.
        registerDelegate(ItemType2.CONTENT, object : ItemDelegate<GroupMainAdapter.GroupViewHolder, DeviceGroupInfo>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                GroupMainAdapter.GroupViewHolder(ItemGroupBinding.inflate(LayoutInflater.from(parent.context), parent, false))

            override fun onBindViewHolder(
                viewHolder: GroupMainAdapter.GroupViewHolder,
                position: Int,
                viewType: Int,
                item: DeviceGroupInfo,
                payloads: List<Any>?
            ) = viewHolder.bind(item)
        })
    }
}
