/*
 * Shows a fixed-width dropdown listing device groups in a RecyclerView, with selection driven by
 * DeviceGroupAdapter. A tap on a group is forwarded to onGroupSelected, which callers can set or
 * replace at any time because it is read on each tap.
 */
package com.zy16163.cloudphone.plugin.game.view

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager

import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.core.PopupBackground
import com.zy16163.cloudphone.core.PopupGroupBinding
import com.zy16163.cloudphone.core.getDrawableWithContext
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.plugin.game.adapter.DeviceGroupAdapter

class DeviceGroupPopupWindow(ct: Context) : PopupWindow(ct) {
    private val adapter: DeviceGroupAdapter

    var onGroupSelected: ((DeviceGroupInfo) -> Unit)? = null

    init {
        val dialogBinding = PopupGroupBinding.inflate(LayoutInflater.from(ct))
        setContentView(dialogBinding.root)
        width = 232.intDpToPx()
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        adapter = DeviceGroupAdapter()
        // The lambda reads onGroupSelected when a tap happens, so a listener set after
        // construction still receives selections.
        adapter.setOnGroupSelectedListener {
            onGroupSelected?.invoke(it)
        }

        dialogBinding.root.run {
            adapter = this@DeviceGroupPopupWindow.adapter
            layoutManager = LinearLayoutManager(context)
            itemAnimator = null
        }

        setBackgroundDrawable(PopupBackground.deviceGroup.getDrawableWithContext())

        // Being focusable and outside-touchable lets a tap outside, or the back key, dismiss the
        // popup.
        isOutsideTouchable = true
        isFocusable = true
    }

    fun setGroups(groupInfoList: List<DeviceGroupInfo>, info: DeviceGroupInfo?) {
        // The second argument is passed to the adapter together with the list and may be null.
        adapter.setData(groupInfoList, info)
    }
}
