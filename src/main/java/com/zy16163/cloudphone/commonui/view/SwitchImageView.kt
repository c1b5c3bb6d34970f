/*
 * Shows one drawable when on and another when off. Both drawables and the starting state are read
 * from XML attributes or set later. Setting isOn swaps in the matching drawable. If the view is
 * clickable at construction, a click flips the state when autoSwitch is enabled and then notifies
 * the listener with the old and new states.
 */
package com.zy16163.cloudphone.commonui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import com.zy16163.cloudphone.core.AttrIds
import com.zy16163.cloudphone.core.getDrawableWithContext
import com.zy16163.cloudphone.core.setOnClickFastListener

open class SwitchImageView : AppCompatImageView {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    protected var onSrc: Drawable? = null

    /**
     * This only stores the drawable, and the shown image changes at the next isOn assignment.
     */
    fun setOnSrc(@DrawableRes resId: Int) {
        this.onSrc = resId.getDrawableWithContext()
    }

    protected var offSrc: Drawable? = null

    fun setOffSrc(@DrawableRes resId: Int) {
        this.offSrc = resId.getDrawableWithContext()
    }

    private var switchedOn: Boolean = false

    var isOn: Boolean
        get() = switchedOn
        set(value) {
            switchedOn = value
            // A null drawable for the new state leaves the current image in place.
            getCurrentDrawable()?.let {
                setImageDrawable(it)
            }
        }

    /**
     * 点击时会自动切换自己的开/关状态
     */
    private var autoSwitch: Boolean = true

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val ta = context.obtainStyledAttributes(attrs, AttrIds.SwitchImageView, defStyleAttr, 0)
        for (i in 0 until ta.indexCount) {
            val index = ta.getIndex(i)
            when (index) {
                AttrIds.SwitchImageView_onSrc -> {
                    this.onSrc = ta.getDrawable(index)
                }

                AttrIds.SwitchImageView_offSrc -> {
                    this.offSrc = ta.getDrawable(index)
                }

                AttrIds.SwitchImageView_defaultOn -> {
                    this.switchedOn = ta.getBoolean(index, false)
                }

                AttrIds.SwitchImageView_autoSwitch -> {
                    this.autoSwitch = ta.getBoolean(index, true)
                }
            }
        }
        ta.recycle()

        // This is checked once here, so a view made clickable later gets no toggle handler.
        if (isClickable) {
            setOnClickFastListener {
                val oldIsOn = isOn
                val newIsOn = !isOn
                // With autoSwitch off the state stays as it is, but the listener still receives
                // the requested newIsOn, so callers can decide whether to set isOn.
                if (autoSwitch) {
                    isOn = newIsOn
                }
                switchListener?.onSwitchChanged(it, oldIsOn, newIsOn)
            }
        }
        // This goes through the setter so that the drawable for the XML defaultOn state is shown.
        isOn = switchedOn
    }

    /**
     * This is open so subclasses can choose the drawable differently, and the isOn setter displays
     * whatever it returns.
     */
    open fun getCurrentDrawable(): Drawable? {
        return if (this.isOn) {
            onSrc
        } else {
            offSrc
        }
    }

    fun setAutoSwitch(autoSwitch: Boolean) {
        this.autoSwitch = autoSwitch
    }

    fun setOffSrcDrawable(drawable: Drawable) {
        this.offSrc = drawable
    }

    fun setOnSrcDrawable(drawable: Drawable) {
        this.onSrc = drawable
    }

    private var switchListener: OnSwitchChangeListener? = null

    fun setOnSwitchChangeListener(listener: OnSwitchChangeListener?) {
        switchListener = listener
    }

    fun interface OnSwitchChangeListener {
        /**
         * @param oldIsOn: 切换之前的开关状态
         * @param newIsOn: 切换之后的开关状态
         */
        fun onSwitchChanged(view: View, oldIsOn: Boolean, newIsOn: Boolean)
    }
}
