/*
 * Drives the left on-screen ball from D-pad keys and forwards drag coordinates to
 * DirectionMoveHandler.handleLeftGamePad. A key press drags one unit along the key's axis, and a
 * tap drags and holds for keepMs.
 */
package com.quavino.gaming.core.input.mobile.virtual

import android.view.KeyEvent
import android.widget.FrameLayout

class RsDragLeftBallHandler(
    container: FrameLayout,
    private val direction: DirectionMoveHandler
) : RsDragBallHandler(container) {
    override fun drag(x: Float, y: Float) {
        direction.handleLeftGamePad(x, y)
    }

    override fun onPress(event: KeyEvent) {
        // Only ACTION_DOWN moves the ball. Up is y = -1, matching screen coordinates where y grows
        // downward.
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> dragTo(0f, -1f)
                KeyEvent.KEYCODE_DPAD_DOWN -> dragTo(0f, 1f)
                KeyEvent.KEYCODE_DPAD_LEFT -> dragTo(-1f, 0f)
                KeyEvent.KEYCODE_DPAD_RIGHT -> dragTo(1f, 0f)
            }
        }
    }

    override fun onTap(code: Int) {
        // 单击方向键：按方向拖动并保持一段时间
        when (code) {
            // keepMs gets true as its first argument here and false in the right-ball handler. Its
            // second argument is true for vertical keys.
            KeyEvent.KEYCODE_DPAD_UP -> dragKeeping(keepMs(true, true), 0f, -1f)
            KeyEvent.KEYCODE_DPAD_DOWN -> dragKeeping(keepMs(true, true), 0f, 1f)
            KeyEvent.KEYCODE_DPAD_LEFT -> dragKeeping(keepMs(true, false), -1f, 0f)
            KeyEvent.KEYCODE_DPAD_RIGHT -> dragKeeping(keepMs(true, false), 1f, 0f)
        }
    }
}
