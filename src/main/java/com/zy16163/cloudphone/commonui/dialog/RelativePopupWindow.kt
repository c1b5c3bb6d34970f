/*
 * show measures the content against the popup's own width and height, then reads the anchor's
 * position in its window. It computes the top-left corner from the chosen vertical and horizontal
 * rule, adds x and y, and shows the popup at that point.
 */
package com.zy16163.cloudphone.commonui.dialog

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A popup placed relative to an anchor view: [show] lines it up with the anchor, then moves it by
 * the given offsets.
 */
class RelativePopupWindow(
    contentView: View,
    width: Int,
    height: Int,
    focusable: Boolean,
) : PopupWindow(contentView, width, height, focusable) {

    enum class VerticalPosition {
        /** The popup's bottom edge on the anchor's bottom edge. */
        ALIGN_BOTTOM,
    }

    enum class HorizontalPosition {
        /** Centred over the anchor. */
        CENTER,
    }

    fun show(anchor: View, vertical: VerticalPosition, horizontal: HorizontalPosition, x: Int, y: Int) {
        // Measured here because the popup has not been laid out before it is shown, and placing it
        // needs its size up front.
        contentView.measure(measureSpec(width), measureSpec(height))
        val popupWidth = contentView.measuredWidth
        val popupHeight = contentView.measuredHeight
        val location = IntArray(2)
        anchor.getLocationInWindow(location)
        val left = when (horizontal) {
            HorizontalPosition.CENTER -> location[0] + (anchor.width - popupWidth) / 2
        }
        val top = when (vertical) {
            // For example, with the anchor at y=500, 100 tall, and the popup 60 tall, top is 540;
            // with the anchor at x=100, 200 wide, and the popup 80 wide, left is 160.
            VerticalPosition.ALIGN_BOTTOM -> location[1] + anchor.height - popupHeight
        }
        showAtLocation(anchor, Gravity.NO_GRAVITY, left + x, top + y)
    }

    private fun measureSpec(size: Int): Int {
        return if (size == ViewGroup.LayoutParams.WRAP_CONTENT) {
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        } else {
            View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
        }
    }
}
