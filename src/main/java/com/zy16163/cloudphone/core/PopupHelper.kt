/*
 * Only below API 23 does it make a popup touchable outside and give it a transparent background;
 * on newer versions it changes nothing.
 */
package com.zy16163.cloudphone.core

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.widget.PopupWindow

object PopupHelper {

    fun applyPopupStyle(popupWindow: PopupWindow) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            popupWindow.isOutsideTouchable = true
            popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }
}
