/*
 * Clips a LinearLayout to a rounded rectangle. The corner settings come from XML attributes, and
 * the outline provider reads clipRect and cornerRadius back from this view. Each size change
 * rebuilds clipRect, may recompute the radius from cornerRatio, and has the platform fetch the
 * outline again.
 */
package com.zy16163.cloudphone.commonui.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.LinearLayout
import com.zy16163.cloudphone.core.AttrIds
import kotlin.math.min

open class RoundCornerLinearLayout : LinearLayout {
    private val tag = "RoundCornerLinearLayout"
    var cornerRadius = 0f
    /**
     * When this is non-zero, it overrides cornerRadius on every size change, and a value of 1
     * gives half the shorter side.
     */
    private var cornerRatio = 0f
    private val cornerOutlineProvider = RoundCornerLinearOutlineProvider(this)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val ta = context.obtainStyledAttributes(attrs, AttrIds.RoundCornerLinearLayout, defStyleAttr, 0)
        for (i in 0 until ta.indexCount) {
            val index = ta.getIndex(i)
            when (index) {
                AttrIds.RoundCornerLinearLayout_cornerRadius -> {
                    cornerRadius = ta.getDimension(index, cornerRadius)
                }

                AttrIds.RoundCornerLinearLayout_cornerRatio -> {
                    cornerRatio = ta.getFloat(index, cornerRatio)
                }
            }
        }
        ta.recycle()

        clipToOutline = true
        outlineProvider = cornerOutlineProvider
    }

    var clipRect: Rect? = null
        private set
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (cornerRatio != 0f) {
            // For example, 200x100 with a ratio of 0.5 gives 100 * 0.5 / 2 = 25 px.
            cornerRadius = (min(w, h) * cornerRatio / 2)
        }
        clipRect = Rect(0, 0, w, h)
        // This makes the platform query the outline provider again, so the clip follows the new
        // size and radius.
        invalidateOutline()
    }

    /**
     * This only stores the value, which takes effect at the next onSizeChanged.
     */
    fun setCornerRatio(cornerRatio: Float) {
        this.cornerRatio = cornerRatio
    }
}
