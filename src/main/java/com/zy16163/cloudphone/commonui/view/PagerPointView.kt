/*
 * Shows a row of pager indicator dots: setPointCount inflates dot items and adds them with
 * horizontal margins, and selectPoint switches on the SwitchImageView inside only the dot at the
 * given index. With one dot or none the row is INVISIBLE, which keeps its space in the layout.
 */
package com.zy16163.cloudphone.commonui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.zy16163.cloudphone.core.LayoutIds2
import com.zy16163.cloudphone.core.ViewIds4
import com.zy16163.cloudphone.core.intDpToPx

/**
 * 页面指示点
 */
class PagerPointView : LinearLayout {

    private val logTag = "PagerPointView"

    private val pointViews = ArrayList<View>()

    /**
     * Total gap between neighbouring dots, split half to each side: 6dp gives 3dp per side. A new
     * value affects only dots added afterwards.
     */
    private var pointPadding = 6.intDpToPx()

    /**
     * Appends to any existing dots rather than replacing them, so clearPoints comes first for a
     * new count; a count of zero or less adds nothing.
     */
    fun setPointCount(count: Int) {
        (1..count).forEach { _ ->
            val v = LayoutInflater.from(context).inflate(LayoutIds2.pager_point_item, this, false)
            pointViews.add(v)
            val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            params.leftMargin = pointPadding / 2
            params.rightMargin = pointPadding / 2
            addView(v, params)
        }
        updateVisibility()
    }

    fun clearPoints() {
        pointViews.clear()
        removeAllViews()
        updateVisibility()
    }

    fun setPointPadding(paddingPx: Int) {
        pointPadding = paddingPx
    }

    /**
     * 选择下标索引对应的点位
     */
    fun selectPoint(index: Int) {
        pointViews.forEachIndexed { i, v ->
            val pointSwitch = v.findViewById<SwitchImageView>(ViewIds4.pointSwitch)
            // An index with no dot leaves every dot off.
            pointSwitch.isOn = index == i
        }
    }

    private fun updateVisibility() {
        visibility = if (pointViews.size <= 1) {
            INVISIBLE
        } else {
            VISIBLE
        }
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int = 0):
            super(context, attrs, defStyle)
}
