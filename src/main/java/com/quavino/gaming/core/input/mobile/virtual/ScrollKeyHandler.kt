/*
 * Turns a held D-pad direction key into a swipe. The first press puts a touch down at the screen
 * center. A runnable on the main handler then moves it one scrollStep every 32 ms in the key's
 * direction, and release lifts it. The offsets, the distance counter and the pressed flag are
 * shared between handleKeyEvent and that runnable.
 */
package com.quavino.gaming.core.input.mobile.virtual

import android.graphics.Point
import android.view.KeyEvent
import com.quavino.gaming.core.input.mobile.MobileConstKey
import com.zy16163.cloudphone.core.MainThreadDispatcher
import kotlin.math.max
import kotlin.math.min

class ScrollKeyHandler(val virtualCmdSender: VirtualCmdSender, private val scrollStep: Float, private var totalDis: Float) {
    companion object {
        const val SEND_INTERVAL = 32L
    }

    private var offsetX = 0F
    private var offsetY = 0F
    private var distanceMoved = 0F
    private var pressed = false
    private val keepMovingRunnable = object : Runnable {
        var keyCode = 0
        var keyName = ""
        override fun run() {
            distanceMoved += scrollStep
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) offsetY -= scrollStep
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) offsetY += scrollStep
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) offsetX -= scrollStep
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) offsetX += scrollStep
            // Stops once a coordinate goes below 0, undoing that step, or once travel passes
            // totalDis. For example, step 10 with totalDis 400 sends 40 moves and stops on the
            // 41st run.
            if (offsetX < 0 || offsetY < 0 || distanceMoved > totalDis) {
                if (offsetY < 0) offsetY += scrollStep
                if (offsetX < 0) offsetX += scrollStep
                MainThreadDispatcher.getMainHandler().removeCallbacks(this)
            } else {
                virtualCmdSender.sendTouchMove(keyName, offsetX, offsetY)
                MainThreadDispatcher.getMainHandler().postDelayed(this, SEND_INTERVAL)
            }
        }
    }

    fun handleKeyEvent(event: KeyEvent, screenSize: Point): Boolean {
        if (scrollStep <= 0f) return false
        val keyName = MobileConstKey.convertKeyCodeToKeyName(event.keyCode)
        if (keyName.isNullOrEmpty()) return false

        // totalDis only grows. On a 1080x1920 screen it becomes at least 432.
        totalDis = max(totalDis, min(screenSize.x, screenSize.y) * 2F / 5F)
        if (MobileConstKey.isDpadDirectionKey(event.keyCode)) {
            keepMovingRunnable.keyCode = event.keyCode
            keepMovingRunnable.keyName = keyName
            // Key repeats are ignored while pressed. run() is called directly, so the first move
            // follows the down at once.
            if (event.action == KeyEvent.ACTION_DOWN && !pressed) {
                pressed = true
                offsetX = screenSize.x / 2f
                offsetY = screenSize.y / 2f
                distanceMoved = 0f
                MainThreadDispatcher.getMainHandler().removeCallbacks(keepMovingRunnable)
                virtualCmdSender.sendTouchDown(keyName, offsetX, offsetY)
                keepMovingRunnable.run()
            }
            if (event.action == KeyEvent.ACTION_UP) {
                virtualCmdSender.sendTouchUp(keyName, offsetX, offsetY)
                pressed = false
            }
            // Every direction-key event is consumed, whatever its action.
            return true
        }
        return false
    }
}
