/*
 * Gives an AppCompatImageView rounded corners through its outline. init reads either a fixed
 * radius or a size ratio from the roundCorner attributes, turns on outline clipping and installs
 * RoundCornerImageOutlineProvider. Each size change then recomputes the radius from the ratio and
 * rebuilds the outline.
 */
package com.zy16163.cloudphone.commonui.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.zy16163.cloudphone.core.AttrIds

class RoundCornerImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    private val logTag = "RoundCornerImageView"
    var clipRect: Rect? = null
        private set
    var cornerRadius = 0f
    private var cornerRatio = 0f

    init {
        // Only attributes that have a value are visited, so any missing attribute keeps its
        // default of 0.
        val a = context.obtainStyledAttributes(attrs, AttrIds.roundCorner, defStyleAttr, 0)
        val count = a.indexCount
        for (i in 0 until count) {
            val index = a.getIndex(i)
            if (index == AttrIds.roundCornerRadius) {
                cornerRadius = a.getDimension(index, cornerRadius)
            } else if (index == AttrIds.roundCornerRatio) {
                cornerRatio = a.getFloat(index, cornerRatio)
            }
        }
        a.recycle()
        clipToOutline = true
        outlineProvider = RoundCornerImageOutlineProvider(this)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // 根据尺寸调整圆角半径
        if (cornerRatio != 0f) {
            // Example: a 160 by 90 image with ratio 1 takes 90 divided by 2, a radius of 45, which
            // rounds the short sides fully. A ratio of 0 keeps the fixed radius.
            cornerRadius = (w.coerceAtMost(h) * cornerRatio) / 2
        }

        // The rectangle covers the whole view, and invalidateOutline makes the outline be rebuilt
        // for the new size.
        clipRect = Rect(0, 0, w, h)
        invalidateOutline()
    }

    /**
     * Applied only at the next size change, because nothing is invalidated here.
     */
    fun setCornerRatio(cornerRatio: Float) {
        this.cornerRatio = cornerRatio
    }
}
