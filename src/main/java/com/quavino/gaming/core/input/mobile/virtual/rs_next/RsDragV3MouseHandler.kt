/*
 * Moves an on-screen pointer with D-pad keys and, in drag mode (mode 8), turns that movement into
 * a touch-down followed by touch-move commands sent through the VirtualCmdSender. Keys enter
 * through dispatchKeyEvent. ENTER and DPAD_CENTER go to handleMouseKey as a press or release.
 * Other accepted keys update the current and previous D-pad state, then moveCursor steps the
 * shared position and updateMouseView moves the pointer view and, while dragging, sends the move.
 * The pointer view exists only after init, which mode calls, and resetMouse releases any held
 * touch on focus loss, on leaving drag mode and on destroy.
 */
package com.quavino.gaming.core.input.mobile.virtual.rs_next

import android.graphics.Point
import android.graphics.PointF
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import com.quavino.gaming.api.NApi
import com.quavino.gaming.core.MobileInputHandlerImpl
import com.quavino.gaming.core.input.mobile.MobileConstKey
import com.quavino.gaming.core.input.mobile.virtual.DPadState
import com.quavino.gaming.core.input.mobile.virtual.VirtualCmdSender
import com.quavino.gaming.hex.GamepadConfig
import com.quavino.gaming.hex.GamingConfig
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.dp
import kotlin.math.max

class RsDragV3MouseHandler(
    private val layout: FrameLayout,
    private val screenSize: Point,
    private val virtualCmdSender: VirtualCmdSender
) : IRsDragNext {

    private var mouseView: View? = null
    private var isDragMode = false // 是否已启用拖动模式
    /**
     * Set by setTouchDown, and also directly on a key press in handleMouseKey; resetMouse reads it
     * to decide whether a touch-up must be sent.
     */
    private var isTouchDown = false // true: 已按下（处于拖动状态）, false: 未按下
    /**
     * Base step that moveCursor multiplies by the dpad factor on a first press or the dpadKeep
     * factor on a repeated press, 3.5 and 3.0 when the config gives none.
     */
    private val moveStep = 6.dp // 基础步长
    /**
     * Starts at -1 so the first onConfigurationChanged call with a real orientation is not skipped
     * as unchanged.
     */
    private var orientation = -1 // 当前屏幕方向

    // 鼠标当前坐标 (使用 PointF 提高精度)
    private var position = PointF(screenSize.x / 2.0f, screenSize.y / 2.0f)

    // 方向键状态
    private val currentDpad = DPadState()
    /**
     * Holds each direction's state from before the latest key event, letting moveCursor tell a
     * held, repeating key from its first press.
     */
    private val lastDpad = DPadState()

    // 鼠标灵敏度配置
    private var mouseSensitivity = GamepadConfig()

    /**
     * Keeps x in [0, width - minMouseExportWidth], with the upper bound floored at 0; for example
     * a width of 1920 and a minimum of 40 give 0..1880.
     */
    private fun clampX(value: Float): Float {
        val maxExportX = max(0, screenSize.x - mouseSensitivity.minMouseExportWidth)
        return value.coerceIn(0f, maxExportX.toFloat())
    }

    private fun clampY(value: Float): Float {
        val maxExportY = max(0, screenSize.y - mouseSensitivity.minMouseExportHeight)
        return value.coerceIn(0f, maxExportY.toFloat())
    }

    override fun config(config: GamingConfig?) {
        // A null config or an invalid sensitivity leaves the previous settings in place.
        config?.apkMouseSensitivity?.let {
            if (it.isValid) {
                mouseSensitivity = it
                Logger2.log("RsDragV3", "applied: $it")
            }
        }
        val drag = config?.isEnableDragMode
        val point = config?.longTapKeyPoint
    }

    override fun destroy() {
        // Releases any held touch before removing every child view of the layout.
        this.focusLoss()
        this.layout.removeAllViews()
    }

    // 按键事件: 负责实际处理
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (NApi.getIns().IS_DEV) Logger2.log("RsDragV3", "keyCode: ${event.keyCode}, action: ${event.action}")
        val isMouseKey = MobileConstKey.isMouseKey(event.keyCode, true)
        // Keys rejected by isMouseKey return false so the caller can handle them.
        if (!isMouseKey) return false
        if (handleMouseKey(event)) return true
        val down = event.action == KeyEvent.ACTION_DOWN
        // Runs for both press and release; on release that direction becomes false, so moveCursor
        // no longer moves along it, but a drag move is still sent.
        setDpadState(event.keyCode, down) // 更新方向键状态
        val newPos = moveCursor()
        updateMouseView(newPos)
        return true
    }

    /**
     * 计算逻辑:
     * 根据当前 dpad 状态和长按状态，重新计算 position (float)
     */
    private fun moveCursor(): PointF {
        // Fallback factors apply when the config leaves these values null.
        val keepStep = mouseSensitivity.dpadKeep ?: 3.0f
        val onceStep = mouseSensitivity.dpad ?: 3.5f
        // Example: on the first press of up, lastDpad.up is false, so y drops by moveStep * 3.5.
        // On an auto-repeat press it is true, so y drops by moveStep * 3.0. Two held directions
        // combine into a diagonal step.
        if (currentDpad.up) {
            position.y -= if (lastDpad.up) moveStep * keepStep else moveStep * onceStep
        }
        if (currentDpad.down) {
            position.y += if (lastDpad.down) moveStep * keepStep else moveStep * onceStep
        }
        if (currentDpad.left) {
            position.x -= if (lastDpad.left) moveStep * keepStep else moveStep * onceStep
        }
        if (currentDpad.right) {
            position.x += if (lastDpad.right) moveStep * keepStep else moveStep * onceStep
        }
        // Clamping after all four steps keeps the pointer inside the export area whatever the
        // combination.
        position.x = clampX(position.x)
        position.y = clampY(position.y)
        if (NApi.getIns().IS_DEV) Logger2.log(
            "RsDragV3",
            "x:${position.x},y:${position.y},left${lastDpad.left},keep$keepStep,once:$onceStep"
        )
        return position
    }

    // 设置方向键状态
    private fun setDpadState(keyCode: Int, down: Boolean) {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                // The old current value is copied before being overwritten; key codes other than
                // the four directions change neither state.
                lastDpad.up = currentDpad.up
                currentDpad.up = down
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                lastDpad.down = currentDpad.down
                currentDpad.down = down
            }

            KeyEvent.KEYCODE_DPAD_LEFT -> {
                lastDpad.left = currentDpad.left
                currentDpad.left = down
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                lastDpad.right = currentDpad.right
                currentDpad.right = down
            }
        }
    }

    private fun updateMouseView(p: PointF) {
        if (isDragMode) {
            // The first move in drag mode opens the touch, at position, which already holds the
            // new point, before sending the move.
            if (!isTouchDown) {
                setTouchDown(true)
            }
            virtualCmdSender.sendTouchMove("mouse_move", p.x, p.y)
        }
        (mouseView?.layoutParams as? FrameLayout.LayoutParams)?.let { lp ->
            lp.leftMargin = p.x.toInt()
            lp.topMargin = p.y.toInt()
            mouseView?.layoutParams = lp
        }
    }

    private fun setTouchDown(down: Boolean) {
        isTouchDown = down
        if (down) {
            // Both touch commands use the shared position, not a point passed by the caller.
            virtualCmdSender.sendTouchDown("mouse_move", position.x, position.y)
        } else {
            virtualCmdSender.sendTouchUp("mouse_move", position.x, position.y)
        }
    }

    /**
     * @param event
     * @return true: 已拦截处理, false: 非本分支按键，继续后续逻辑
     */
    private fun handleMouseKey(event: KeyEvent): Boolean {
        val keyCode = event.keyCode
        val isMouseKey = KeyEvent.KEYCODE_ENTER == keyCode || KeyEvent.KEYCODE_DPAD_CENTER == keyCode
        if (!isMouseKey) {
            return false
        }
        // In drag mode these keys are consumed without sending anything.
        if (isDragMode) {
            return true
        }
        // 处理鼠标按下/抬起逻辑
        if (KeyEvent.ACTION_UP == event.action) {
            // 按键抬起 -> 发送 Touch Up 事件
            setTouchDown(false)
        } else {
            if (!isTouchDown) {
                setTouchDown(true)
            }
            isTouchDown = true
        }
        return true
    }

    private fun resetMouse() {
        // Clearing both D-pad states makes the next press count as a first press with the larger
        // step.
        if (isTouchDown) {
            setTouchDown(false)
        }
        currentDpad.reset()
        lastDpad.reset()
    }

    override fun focusLoss() {
        this.resetMouse()
    }

    fun init() {
        // Returns early once a view exists; if no delegate is found, mouseView stays null and the
        // next call tries again.
        if (mouseView != null) return
        val handler = MobileInputHandlerImpl.getDelegate(layout)
        mouseView = handler?.createPointer(position, layout)
        Logger2.log("RsDragV3", "mouseView: $mouseView ${screenSize.x}x${screenSize.y}")
    }

    override fun mode(mode: Int, byUser: Boolean) {
        // 8: 拖动模式
        val isDrag = mode == 8
        Logger2.log("RsDragV3", "select mode:$mode ,isDrag:$isDrag")
        init()
        // Re-selecting the current mode changes nothing; entering drag mode sends no touch until
        // the first cursor move.
        if (isDragMode == isDrag) {
            Logger2.log("RsDragV3", "same mode, skipping this")
            return
        }
        isDragMode = isDrag
        if (!isDrag) {
            resetMouse()
        }
    }

    override fun onConfigurationChanged(newConfig: Int) {
        if (orientation == newConfig) return
        orientation = newConfig
        // Posting defers the size check, so the layout's width and height are read later rather
        // than inside this callback.
        layout.post {
            if (screenSize.x == layout.width && screenSize.y == layout.height) {
                Logger2.log("RsDragV3", "onConfigurationChanged,same layout ignore this.${screenSize.x}x${screenSize.y}")
                return@post
            }
            // Writes into the Point given to the constructor, so any other holder of that object
            // sees the new size.
            screenSize.x = layout.width
            screenSize.y = layout.height
            // Recentres the pointer, e.g. a 1080x2400 layout gives 540,1200 before clamping.
            position.x = clampX(screenSize.x / 2f)
            position.y = clampY(screenSize.y / 2f)
            updateMouseView(position)
        }
    }
}
