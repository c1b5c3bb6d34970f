/*
 * Sets up a single-line marquee that repeats without end (repeat limit -1). It keeps the marquee
 * running by always reporting focus and by selecting the view whenever the marquee starts.
 */
package com.zy16163.cloudphone.commonui.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 单行跑马灯文字。
 */
class MarqueeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        isSingleLine = true
        ellipsize = TextUtils.TruncateAt.MARQUEE
        marqueeRepeatLimit = -1
    }

    public override fun startMarquee() {
        isSelected = true
        super.startMarquee()
    }

    /** 跑马灯只在获得焦点时滚动：一直当作已获得焦点。 */
    override fun isFocused(): Boolean = true
}
