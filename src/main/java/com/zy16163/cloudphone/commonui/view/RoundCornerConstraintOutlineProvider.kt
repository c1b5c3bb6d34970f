/*
 * Gives the view a rounded-rectangle outline built from its owner's clipRect and cornerRadius, and
 * leaves the outline unset while clipRect is still null.
 */
package com.zy16163.cloudphone.commonui.view

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

class RoundCornerConstraintOutlineProvider(private val owner: RoundCornerConstraintLayout) :
    ViewOutlineProvider() {
    override fun getOutline(view: View?, outline: Outline?) {
        owner.clipRect?.run {
            outline?.setRoundRect(this, owner.cornerRadius)
        }
    }
}
