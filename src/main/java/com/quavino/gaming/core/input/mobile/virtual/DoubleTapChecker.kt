/*
 * Detects two key-down events of one key code within 500 ms and then invokes the optional
 * callback. Until setTargetKeyCode is called, only events with keyCode 0 are considered.
 */
package com.quavino.gaming.core.input.mobile.virtual

import android.os.SystemClock
import android.view.KeyEvent

class DoubleTapChecker(
    val doubleTapCallback: (() -> Unit)? = null
) {
    private var targetKeyCode = 0
    private var lastTapTime = 0L
    private var doubleTapFired = false
    fun onKeyEvent(event: KeyEvent?): Boolean {
        if (event == null || event.keyCode != targetKeyCode) {
            return false
        }
        var handle = false
        if (event.action == KeyEvent.ACTION_DOWN) {
            val currentTime = SystemClock.elapsedRealtime()
            // Downs at 1000 ms and 1400 ms are 400 ms apart, so the second one fires.
            // doubleTapFired then blocks further downs until an ACTION_UP arrives.
            val isDoubleTap = currentTime - lastTapTime <= 500 && !doubleTapFired
            if (isDoubleTap) {
                doubleTapFired = true
                doubleTapCallback?.invoke()
                handle = true
            } else {
                handle = false
            }
            // Updated on every down, fired or not, so each press is measured from the previous
            // one.
            lastTapTime = currentTime
        }

        if (event.action == KeyEvent.ACTION_UP) {
            doubleTapFired = false;
        }
        return handle
    }

    fun setTargetKeyCode(keyCode: Int) {
        targetKeyCode = keyCode
    }

}
