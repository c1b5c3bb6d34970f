/*
 * Resolves a theme colour attribute or a colour resource to a colour value or drawable, using the
 * application context unless another is given.
 */
package com.zy16163.cloudphone.core

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes

/**
 * The colour a theme attribute resolves to in the context's theme (the application's by default).
 */
fun @receiver:AttrRes Int.getThemeColor(context: Context = MainThreadDispatcher.getApplication()): Int {
    val value = TypedValue()
    context.theme.resolveAttribute(this, value, true)
    // A non-zero resourceId means the attribute points to a colour resource, which is then loaded;
    // otherwise data already holds the colour value.
    return if (value.resourceId != 0) value.resourceId.getColor2(context) else value.data
}

/**
 * A drawable filled with the colour resource.
 */
fun @receiver:ColorRes Int.getColorDrawable(context: Context = MainThreadDispatcher.getApplication()): ColorDrawable {
    return ColorDrawable(this.getColor2(context))
}
