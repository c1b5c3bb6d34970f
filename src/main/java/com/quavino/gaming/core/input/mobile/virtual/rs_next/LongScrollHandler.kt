/*
 * Turns a held D-pad direction into a touch drag. Once a key has repeated three times and the
 * focused item allows long-press scrolling, a touch goes down at the item. Each later repeat moves
 * the touch by scrollSensitivity pixels, and key-up lifts it. The scrolling flag links these
 * calls, and reset() lifts any held touch.
 */
package com.quavino.gaming.core.input.mobile.virtual.rs_next

import android.graphics.Point
import android.graphics.PointF
import android.view.KeyEvent
import com.quavino.gaming.core.input.mobile.virtual.VirtualCmdSender
import com.quavino.gaming.hex.InputDeviceMonitor

class LongScrollHandler(
    private val screenSize: Point,
    private val virtualCmdSender: VirtualCmdSender
) {

    /**
     * Pixels moved per repeated key event; the owner overwrites it from config.
     */
    var scrollSensitivity = 15f
    private var scrolling = false
    /**
     * Where the drag first went down; the touch jumps back here when a step would leave the
     * screen.
     */
    private var startPos = PointF()
    private var currentPos = PointF()

    fun handleLongPress(event: KeyEvent, focus: SceneSearchItem?): Boolean {
        // Non-navigation keys, and focus without long-press support, return false so the caller
        // can treat them as clicks or moves.
        if (!InputDeviceMonitor.isDpadNavigationKey(event)) return false

        val data = focus?.data
        if (data == null || !data.isSupportLongPressScroll()) return false

        // 按键按下
        if (event.action == KeyEvent.ACTION_DOWN) {
            // 长按触发（repeatCount >= 3）
            if (event.repeatCount >= 3) {
                if (scrolling) {
                    val dx = when (event.keyCode) {
                        KeyEvent.KEYCODE_DPAD_LEFT -> -1f
                        KeyEvent.KEYCODE_DPAD_RIGHT -> 1f
                        else -> 0f
                    }
                    val dy = when (event.keyCode) {
                        KeyEvent.KEYCODE_DPAD_UP -> -1f
                        KeyEvent.KEYCODE_DPAD_DOWN -> 1f
                        else -> 0f
                    }
                    // 计算新位置
                    val newX = currentPos.x + dx * scrollSensitivity
                    // With sensitivity 15 and DPAD_RIGHT at (960, 540), the next point is (975,
                    // 540); one key sets only dx or dy, so steps are never diagonal.
                    val newY = currentPos.y + dy * scrollSensitivity
                    // 检查是否超出屏幕边界
                    if (newX < 0 || newY < 0 || newX > screenSize.x || newY > screenSize.y) {
                        // 1. 释放当前触摸点（up）
                        virtualCmdSender.sendTouchUp(TAG, currentPos.x, currentPos.y)
                        // 2. 重置位置到起始坐标
                        currentPos.set(startPos.x, startPos.y)
                        // 3. 按下新位置（down）
                        virtualCmdSender.sendTouchDown(TAG, startPos.x, startPos.y)
                    } else {
                        // 未出界，直接移动
                        currentPos.x = newX
                        currentPos.y = newY
                        virtualCmdSender.sendTouchMove(TAG, newX, newY)
                    }
                    scrolling = true
                    return true
                } else {
                    // Item coordinates are percentages of the screen: x 50 on a 1920-wide screen
                    // gives 960.
                    val x = data.x * screenSize.x / 100f
                    val y = data.y * screenSize.y / 100f
                    startPos = PointF(x, y)
                    currentPos = PointF(x, y)
                    virtualCmdSender.sendTouchDown(TAG, x, y)
                    scrolling = true
                    return true
                }
            }
        } else if (scrolling && event.action == KeyEvent.ACTION_UP) {
            // 结束长按滑动
            virtualCmdSender.sendTouchUp(TAG, currentPos.x, currentPos.y)
            scrolling = false
            return true
        }
        // Early presses with a repeat count under 3, and key-ups with no drag, return false.
        return false
    }

    fun reset() {
        if (scrolling) {
            virtualCmdSender.sendTouchUp(TAG, currentPos.x, currentPos.y)
        }
        scrolling = false
    }
}
