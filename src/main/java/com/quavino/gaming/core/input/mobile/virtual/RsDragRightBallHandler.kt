/*
 * Drives the right on-screen ball the same way as the left one, but forwards drag coordinates to
 * EyeMoveHandler.handleRightGamePad and passes false as keepMs's first argument.
 */
package com.quavino.gaming.core.input.mobile.virtual

import android.view.KeyEvent
import android.widget.FrameLayout

class RsDragRightBallHandler(
    container: FrameLayout,
    private val eyeMoveHandler: EyeMoveHandler
) : RsDragBallHandler(container) {
    override fun drag(x: Float, y: Float) {
        eyeMoveHandler.handleRightGamePad(x, y)
    }

    override fun onPress(event: KeyEvent) {
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> dragTo(0f, -1f)
                KeyEvent.KEYCODE_DPAD_DOWN -> dragTo(0f, 1f)
                KeyEvent.KEYCODE_DPAD_LEFT -> dragTo(-1f, 0f)
                KeyEvent.KEYCODE_DPAD_RIGHT -> dragTo(1f, 0f)
            }
        } else {
            // Any action other than ACTION_DOWN, such as a key release, drags back to (0, 0).
            dragTo(0f, 0f)
        }
    }

    override fun onTap(code: Int) {
        // 单击方向键：按方向拖动并保持一段时间
        when (code) {
            KeyEvent.KEYCODE_DPAD_UP -> dragKeeping(keepMs(false, true), 0f, -1f)
            KeyEvent.KEYCODE_DPAD_DOWN -> dragKeeping(keepMs(false, true), 0f, 1f)
            KeyEvent.KEYCODE_DPAD_LEFT -> dragKeeping(keepMs(false, false), -1f, 0f)
            KeyEvent.KEYCODE_DPAD_RIGHT -> dragKeeping(keepMs(false, false), 1f, 0f)
        }
    }

    /**
     * RsDragV2Handler calls reset when it switches away from this ball, so base focusLoss runs
     * first and base reset second.
     */
    override fun reset() {
        super.focusLoss()
        super.reset()
    }
}
