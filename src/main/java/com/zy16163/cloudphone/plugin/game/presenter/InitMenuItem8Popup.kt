/*
 * Opens a small popup under a menu item when that item is clicked, and keeps the item selected
 * while the popup is up. The popup has two entries. Each entry gives haptic feedback and posts an
 * InputEvent2 on the default EventBus. Dismissing the popup clears the item's selection.
 */
package com.zy16163.cloudphone.plugin.game.presenter

import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.InputEvent2
import com.zy16163.cloudphone.core.MenuItemHolder
import com.zy16163.cloudphone.core.PopupHelper
import com.zy16163.cloudphone.core.PopupMenuBinding
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.performHaptic

internal class InitMenuItem8Popup(
    private val menuItem: MenuItemHolder,
    private val layoutInflater: LayoutInflater
) : (View) -> Unit {
    override fun invoke(view: View) {
        menuItem.view.isSelected = true
        val binding = PopupMenuBinding.inflate(layoutInflater)
        binding.item8.setOnClickListener(::showItem8Message)
        binding.item9.setOnClickListener(::showItem9Message)
        val popupWindow =
            PopupWindow(binding.root, 48.intDpToPx(), 96.intDpToPx(), true)
        PopupHelper.applyPopupStyle(popupWindow)
        // This places the popup 3 dp below the anchor with the default drop-down gravity.
        popupWindow.showAsDropDown(menuItem.view, 0, 3.intDpToPx())
        popupWindow.setOnDismissListener {
            menuItem.view.isSelected = false
        }
    }

    private fun showItem8Message(view: View) {
        view.performHaptic()
        val eventBus = EventBus.getDefault()
        // The posted text comes out as "6 8". The item-9 handler below posts "6 9".
        val event = InputEvent2(String.format("%s 8", 6))
        eventBus.post(event)
    }

    private fun showItem9Message(view: View) {
        view.performHaptic()
        val eventBus = EventBus.getDefault()
        val event = InputEvent2(String.format("%s 9", 6))
        eventBus.post(event)
    }
}
