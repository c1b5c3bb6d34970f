/*
 * Rebuilds selection state after each change by counting the adapter's selected ids, sending that
 * count to the activity, and switching select-all on only when every listed device is selected.
 */
package com.zy16163.cloudphone.plugin.device.activity

import com.zy16163.cloudphone.core.GroupCreateBinding
import com.zy16163.cloudphone.core.intOrZero
import com.zy16163.cloudphone.plugin.device.adapter.UngroupedDeviceAdapter

/**
 * 选择变化回调：更新已选数量和全选开关状态。
 */
internal class GroupCreateSelectionChange(
    private val adapter: UngroupedDeviceAdapter,
    private val activity: GroupCreateActivity
) : Function2<Int?, Boolean, Unit> {
    /**
     * Both arguments are ignored, because the state is recomputed from the adapter.
     */
    override fun invoke(position: Int?, selected: Boolean) {
        val selectedCount = adapter.getSelectedIds().size
        activity.updateSelectedCount(selectedCount)
        val total = activity.deviceList?.size.intOrZero()
        // A null or empty deviceList gives a total of 0, so the switch stays off; 3 of 3 selected
        // turns it on, and 2 of 3 leaves it off.
        val allSelected = total > 0 && selectedCount == total
        activity.viewBinding.switchView.isOn = allSelected && selectedCount > 0
    }
}
