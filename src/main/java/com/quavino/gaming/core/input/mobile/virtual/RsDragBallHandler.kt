/*
 * Base class for simulated ball drags driven by key input. Subclasses override drag, which
 * receives the offsets, while the timing helpers schedule the calls on the container.
 * lastEventTime works as a token, so each new drag request, focus loss or reset turns earlier
 * delayed drags into no-ops.
 */
package com.quavino.gaming.core.input.mobile.virtual

import android.os.SystemClock
import android.view.KeyEvent
import android.widget.FrameLayout
import com.quavino.gaming.hex.TouchSettings

open class RsDragBallHandler(
    private val container: FrameLayout
) {
    private var lastEventTime = 0L
    var mConfig: TouchSettings? = null



    /**
     * Takes a new token, which drops pending drags, and sends (0, 0) right away.
     */
    open fun focusLoss() {
        lastEventTime = SystemClock.uptimeMillis()
        dragIfCurrent(lastEventTime, 0f, 0f)
    }


    // 只执行最近一次发起的拖拽, 过期的延迟任务直接忽略
    private fun dragIfCurrent(eventTime: Long, x: Float, y: Float) {
        if (lastEventTime != eventTime) return
        drag(x, y)
    }

    open fun drag(x: Float, y: Float) {

    }

    /**
     * Sends (0, 0) at once, applies (x, y) at 64 and 128 ms, then sends (0, 0) again after keepMs.
     * All steps share one token, so a later call drops the remaining ones.
     */
    fun dragKeeping(keepMs: Long, x: Float, y: Float) {
        val eventTime = SystemClock.uptimeMillis()
        this.lastEventTime = eventTime
        dragIfCurrent(eventTime, 0f, 0f)
        container.postDelayed(Runnable {
            dragIfCurrent(eventTime, x, y)
        }, 64)
        container.postDelayed(Runnable {
            dragIfCurrent(eventTime, x, y)
        }, 128)
        container.postDelayed(Runnable {
            dragIfCurrent(eventTime, 0f, 0f)
        }, keepMs)
    }

    fun dragTo(x: Float, y: Float) {
        lastEventTime = SystemClock.uptimeMillis()
        dragIfCurrent(lastEventTime, x, y)
    }



    /**
     * Configured thresholds of 128 or less become 128. Missing ones default to 700 ms for the left
     * ball and 200 ms for the right. Example: tapRightBallHorizon of 100 gives 128.
     */
    fun keepMs(left: Boolean, vertical: Boolean): Long {
        val keepMs = if (left) {
            if (vertical) mConfig?.thresholdMs?.tapLeftBallVertical?.let { if (it > 128) it else 128L }
                ?: 700L
            else mConfig?.thresholdMs?.tapLeftBallHorizon?.let { if (it > 128) it else 128L } ?: 700L
        } else {
            if (vertical) mConfig?.thresholdMs?.tapRightBallVertical?.let { if (it > 128) it else 128L }
                ?: 200L
            else mConfig?.thresholdMs?.tapRightBallHorizon?.let { if (it > 128) it else 128L } ?: 200L
        }
        return keepMs
    }

    open fun onPress(event: KeyEvent) {

    }

    open fun onTap(code: Int) {}


    /**
     * A zeroed token no longer matches any posted uptime, so pending drags are dropped.
     */
    open fun reset() {
        lastEventTime = 0L
    }
}
