/*
 * Two flags frame each state change: fromUser is true only inside toggle and onTouchEvent, which
 * covers drags too, and silent is true only inside setCheckedDirectly. The setChecked override
 * reads both, so a tap reports fromUser true, a setChecked call from code reports false, and
 * setCheckedDirectly reports nothing.
 */
package com.zy16163.cloudphone.commonui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.SwitchCompat

/**
 * Switch whose listener tells a user's toggle (fromUser) from a state set in code, and which can be
 * set without notifying at all ([setCheckedDirectly]).
 */
class SwitchButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SwitchCompat(context, attrs) {

    private var checkedListener: ((SwitchButton, Boolean, Boolean) -> Unit)? = null
    private var fromUser = false
    private var silent = false

    fun setOnCheckedChangeListener(listener: (button: SwitchButton, isChecked: Boolean, fromUser: Boolean) -> Unit) {
        checkedListener = listener
    }

    /** Sets the state without calling the listener. */
    fun setCheckedDirectly(checked: Boolean) {
        silent = true
        isChecked = checked
        silent = false
    }

    override fun toggle() {
        fromUser = true
        super.toggle()
        fromUser = false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        fromUser = true
        try {
            return super.onTouchEvent(ev)
        } finally {
            fromUser = false
        }
    }

    override fun setChecked(checked: Boolean) {
        // Read before super, so setting the current state never notifies.
        val changed = checked != isChecked
        super.setChecked(checked)
        if (changed && !silent) checkedListener?.invoke(this, checked, fromUser)
    }
}
