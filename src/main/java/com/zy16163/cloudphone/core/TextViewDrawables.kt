/*
 * Extension on TextView, called as textView.setDrawableLeft(d).
 */
package com.zy16163.cloudphone.core

import android.graphics.drawable.Drawable
import android.widget.TextView

/** Sets (or clears, with null) the drawable left of the text, keeping the others. */
fun TextView.setDrawableLeft(drawable: Drawable?) {
    val d = compoundDrawables
    // Indices 1, 2 and 3 are top, right and bottom, passed back unchanged.
    setCompoundDrawablesWithIntrinsicBounds(drawable, d[1], d[2], d[3])
}
