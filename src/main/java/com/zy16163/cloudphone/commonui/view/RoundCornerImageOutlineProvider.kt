/*
 * Builds a rounded-rectangle outline from the owning image view's clipRect and cornerRadius, and
 * sets nothing until clipRect exists.
 */
package com.zy16163.cloudphone.commonui.view

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

class RoundCornerImageOutlineProvider(private val owner: RoundCornerImageView) : ViewOutlineProvider() {
    override fun getOutline(view: View?, outline: Outline?) {
        owner.clipRect?.run {
            outline?.setRoundRect(this, owner.cornerRadius)
        }
    }
}
