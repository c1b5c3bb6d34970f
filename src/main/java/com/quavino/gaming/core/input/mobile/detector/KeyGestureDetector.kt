/*
 * Classifies key events into tap, double, triple or press gestures using two delayed runnables on
 * a main-thread Handler. pressCheck fires if a key stays down past the threshold. tapsDone reports
 * the counted taps once no new press arrives in time. Only one key is tracked at a time: a down on
 * a different key first reports the previous key's pending taps.
 */
package com.quavino.gaming.core.input.mobile.detector

import android.os.Handler
import android.os.Looper
import android.view.KeyEvent

/**
 * Turns key presses into gestures: a key held past the tap delay is a press (its down and up
 * events go to [GestureCallback.onPress]); quick releases of the same key within the delay count
 * as one tap, a double or a triple click (up to [KConfig.maxConsecutiveTaps]), reported once the
 * delay passes without another tap.
 */
class KeyGestureDetector(private val config: KConfig, private val callback: GestureCallback) {

    class KConfig {
        var maxConsecutiveTaps = 3
        var continueThresholdMs = 200
    }

    interface GestureCallback {
        fun onTap(keyCode: Int)
        fun onDoubleClick(keyCode: Int)
        fun onTripleClick(keyCode: Int)
        fun onPress(event: KeyEvent?)
    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Key being tracked; -1 means none, both after construction and after reset.
     */
    private var keyCode = -1
    private var taps = 0
    private var downTime = 0L
    private var pressing = false
    /**
     * The original down event is not kept, so a new ACTION_DOWN with the tracked key code is
     * built. The real up event later goes to onPress from onEvent.
     */
    private val pressCheck = Runnable {
        pressing = true
        callback.onPress(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
    }
    private val tapsDone = Runnable { flushTaps() }

    fun onEvent(event: KeyEvent): Boolean {
        when (event.action) {
            KeyEvent.ACTION_DOWN -> {
                // Auto-repeat downs are swallowed, so holding a key does not restart the press
                // timer.
                if (event.repeatCount > 0) return true
                if (event.keyCode != keyCode) flushTaps()
                keyCode = event.keyCode
                downTime = event.eventTime
                handler.removeCallbacks(tapsDone)
                // With the default 200 ms, a key still down 200 ms later becomes a press.
                // Releasing sooner cancels pressCheck in the up branch, and the release counts as
                // a tap.
                handler.postDelayed(pressCheck, config.continueThresholdMs.toLong())
            }
            KeyEvent.ACTION_UP -> {
                handler.removeCallbacks(pressCheck)
                if (pressing) {
                    pressing = false
                    callback.onPress(event)
                    // A press also drops any taps of the same key that were not yet reported.
                    taps = 0
                } else {
                    // With max 3, the third quick tap is reported at once. Fewer taps wait one
                    // more threshold for a follow-up, so a double click is reported about 200 ms
                    // after its second release.
                    taps++
                    if (taps >= config.maxConsecutiveTaps) flushTaps()
                    else handler.postDelayed(tapsDone, config.continueThresholdMs.toLong())
                }
            }
        }
        // Every event is consumed, including actions other than down and up.
        return true
    }

    fun reset() {
        handler.removeCallbacks(pressCheck)
        handler.removeCallbacks(tapsDone)
        taps = 0
        pressing = false
        keyCode = -1
    }

    private fun flushTaps() {
        handler.removeCallbacks(tapsDone)
        val count = taps
        taps = 0
        // Counts above 2 all map to a triple click, which covers a raised maxConsecutiveTaps; 0
        // reports nothing.
        when (count) {
            1 -> callback.onTap(keyCode)
            2 -> callback.onDoubleClick(keyCode)
            0 -> Unit
            else -> callback.onTripleClick(keyCode)
        }
    }
}
