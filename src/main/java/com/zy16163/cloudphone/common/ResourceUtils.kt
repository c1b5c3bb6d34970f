/*
 * Exposes string, formatted string and colour lookups and a debounced click setter as plain
 * methods on one object.
 */
package com.zy16163.cloudphone.common

import android.content.Context
import android.view.View
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.core.setOnClickFastListener

/**
 * Resource lookups and the debounced click of the feedback screens.
 */
object ResourceUtils {

    fun getString(resId: Int): String = resId.getStringRes()

    /**
     * The args are spread again with *args, so each one is passed separately rather than as one
     * array.
     */
    fun formatString(resId: Int, vararg args: Any): String = resId.getStringFormatted(*args)

    fun getColor(resId: Int, context: Context): Int = resId.getColor2(context)

    /** Repeated taps within the debounce interval are dropped. */
    fun setOnLimitedClickListener(view: View, action: (View) -> Unit) = view.setOnClickFastListener(action)
}
