package com.zy16163.cloudphone.plugin.device.activity

import android.view.View
import com.zy16163.cloudphone.core.GroupCreateBinding

/**
 * 全选开关点击处理。
 */
internal class GroupCreateSwitchClick(
    private val binding: GroupCreateBinding,
    private val activity: GroupCreateActivity
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        // The branch follows the switch state read at click time: when it is on, every device is
        // deselected and the switch is then set off.
        if (binding.switchView.isOn) {
            activity.unselectAll()
            binding.switchView.isOn = false
        } else {
            activity.selectAll()
        }
    }
}
