/*
 * Moves a virtual mouse pointer over the container from a physical gamepad and turns it into touch
 * commands sent through VirtualCmdSender under the id "mouse_move". Key events go through
 * handleKeyEvent. There the confirm keys act as a click or a long-press drag, and the d-pad keys
 * step the cursor. Stick motion goes through handleMotionEvent, which moves the pointer by stick
 * deflection and replays itself every 32 ms while the stick stays out of the dead zone. Both paths
 * share position, which is clamped, mirrored onto the pointer view's margins and forwarded as a
 * touch move only while a touch is held. init must run before show or hide have a view to act on,
 * and onLossFocus releases any held touch.
 */
package com.quavino.gaming.core.input.mobile.virtual

import android.graphics.Point
import android.graphics.PointF
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.quavino.gaming.api.NApi
import com.quavino.gaming.core.MobileInputHandlerImpl
import com.quavino.gaming.core.input.mobile.MobileConstKey
import com.quavino.gaming.hex.GamepadConfig
import com.quavino.gaming.hex.GamingConfig
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.dp
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sign

// 通过物理手柄, 控制鼠标
class MobileGamepadMouseHandler(
    layout: FrameLayout,
    private val screenSize: Point, virtualCmdSender: VirtualCmdSender
) {
    private val container = layout
    private val cmdSender = virtualCmdSender
    private val tag = "MobileGamepadMouseHandler"

    private var mouseView: View? = null
    /**鼠标当前位置*/
    private var position = PointF(screenSize.x / 2f, screenSize.y / 2f)
    /**8向*/
    private val dpadState = DPadState()
    /**
     * Holds each direction's pressed state from before the latest event for that key, so a held
     * key (a repeated down) can be told from a fresh press.
     */
    private val lastDpadState = DPadState()

    /**
     * True while handleMouseButton holds a touch down. Together with longPressDragging it decides
     * whether moves and a release touch are sent.
     */
    private var mouseButtonDown = false
    /**
     * Set once a confirm key repeats MIN_LONG_PRESS_KEY_COUNT times. While it is set, further
     * repeats are swallowed, and the next release either toggles the drag touch or taps
     * longTapKeyPoint.
     */
    private var longPressDragging = false

    /**长按拖拽->按下时*/
    private var dragButtonDown = false

    // 长按后要点击的位置(比例0~100)
    private var longTapKeyPoint: PointF? = null

    /**
     * Last stick event, replayed by keepMovingTask so a held stick keeps moving the pointer
     * without new events.
     */
    private var lastMotionEvent: MotionEvent? = null
    private var keepMoving = false

    /**
     * Starts at -1, so the first onOrientation call is never skipped as a repeat.
     */
    private var orientation = -1

    // 移动步长
    private val moveStep = 6.dp
    private var enableDragMode = true

    /**
     * Built-in defaults until config supplies a valid GamepadConfig. Null speed fields fall back
     * to constants in the update methods.
     */
    private var mouseSensitivity = GamepadConfig()


    /**
     * While keepMoving is set and a motion event is stored, feeds that event back into
     * handleMotionEvent and reposts itself after 32 ms. onLossFocus clears both conditions, which
     * ends the loop.
     */
    private val keepMovingTask = object : Runnable {
        override fun run() {
            if (!keepMoving) return
            lastMotionEvent?.let {
                handleMotionEvent(it)
                container.postDelayed(this, 32)
            }
        }
    }

    /**
     * Limits x to 0..(width - minMouseExportWidth). The upper bound is floored at 0 so a narrow
     * screen yields the range 0..0 rather than an inverted range.
     */
    private fun clampX(x: Float): Float {
        return x.coerceIn(
            0f,
            max(0, screenSize.x - mouseSensitivity.minMouseExportWidth)
                .toFloat()
        )
    }

    private fun clampY(y: Float): Float {
        return y.coerceIn(
            0f,
            max(0, screenSize.y - mouseSensitivity.minMouseExportHeight)
                .toFloat()
        )
    }

    /**
     * Steps the pointer by moveStep times a speed factor for each pressed direction. A fresh press
     * uses dpad (default 3.5) and a held key uses dpadKeep (default 3). Example: the first up
     * press moves y by -3.5*moveStep, and the next repeat, with lastDpadState.up now true, moves
     * it by -3*moveStep. Diagonals move both axes. Release events leave the direction false, so
     * they do not move the pointer.
     */
    private fun updateDpadPosition(): PointF {
        val keepSpeed = mouseSensitivity.dpadKeep ?: 3f
        val onceSpeed = mouseSensitivity.dpad ?: 3.5f
        if (dpadState.up) position.y -= moveStep * (if (lastDpadState.up) keepSpeed else onceSpeed)
        if (dpadState.down) position.y += moveStep * (if (lastDpadState.down) keepSpeed else onceSpeed)
        if (dpadState.left) position.x -= moveStep * (if (lastDpadState.left) keepSpeed else onceSpeed)
        if (dpadState.right) position.x += moveStep * (if (lastDpadState.right) keepSpeed else onceSpeed)
        position.x = clampX(position.x)
        position.y = clampY(position.y)
        if (NApi.ins.IS_DEV) {
            Logger2.E(
                tag,
                "x:${position.x},y:${position.y},left${lastDpadState.left},keep${keepSpeed},once:${onceSpeed}"
            )
        }
        return position
    }

    /**
     * Moves by the squared axis value carrying the axis sign, which gives finer control near the
     * centre. Example with defaults: x=0.5, y=0 gives a sum of 0.25, below 0.95, so speed is
     * 2*moveStep and x grows by 0.5*moveStep. x=1 passes the edge threshold, so speed is
     * 2.5*moveStep and x grows by 2.5*moveStep.
     */
    private fun updateStickPosition(x: Float, y: Float): PointF {
        //如果推到底, 也给个惯性
        val center = mouseSensitivity.leftBallCenter ?: 2f
        val edge = mouseSensitivity.leftBallEdge ?: 2.5f
        val xSq = x * x
        val ySq = y * y
        val speed = moveStep * if (xSq + ySq >= 0.95f) edge else center

        position.y += (ySq * speed) * y.sign
        position.x += (xSq * speed) * x.sign

        position.x = clampX(position.x)
        position.y = clampY(position.y)
        return position
    }

    /**
     * 处理鼠标左键
     */
    private fun handleMouseButton(keyCode: Int, isDown: Boolean) {
        if (keyCode == KeyEvent.KEYCODE_BUTTON_A
            || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
            || keyCode == KeyEvent.KEYCODE_ENTER
        ) {
            // Only a change of state sends a touch, so key repeats of a held button do not resend
            // the down.
            if (mouseButtonDown != isDown) {
                if (isDown) {
                    cmdSender.sendTouchDown("mouse_move", position.x, position.y)
                } else {
                    // Clears the drag flags first, and notifies the delegate if a drag touch was
                    // down, so this single touch up ends both states.
                    cancelDrag()
                    cmdSender.sendTouchUp("mouse_move", position.x, position.y)
                }
            }
            mouseButtonDown = isDown
        }
    }

    private fun sendMouseMove(point: PointF) {
        // Moves are forwarded only while a touch is held; otherwise only the on-screen pointer
        // moves.
        if (mouseButtonDown || longPressDragging) {
            cmdSender.sendTouchMove("mouse_move", point.x, point.y)
        }
    }

    /**确认键(DPAD_CENTER/ENTER)的长按处理:
     * 1. 长按进入拖拽模式
     * 2. 松开时点击, 或切换拖拽的按下/弹起
     * */
    private fun handleLongPressKey(event: KeyEvent): Boolean {
        // Returns false for all other keys so handleKeyEvent continues with its d-pad path. For
        // these two keys it returns true on every action, so they never reach handleMouseButton
        // through handleKeyEvent.
        if (KeyEvent.KEYCODE_DPAD_CENTER != event.keyCode && KeyEvent.KEYCODE_ENTER != event.keyCode) {
            return false
        }
        // 1. 长按: 长按的多处理实现模拟长按拖拽的效果
        if (event.action == KeyEvent.ACTION_DOWN) {
            // A press becomes long at repeatCount 3. Shorter presses send nothing on down and are
            // handled on release.
            if (event.repeatCount >= MIN_LONG_PRESS_KEY_COUNT) {
                if (longPressDragging) return true
                longPressDragging = true
                if (enableDragMode) {
                    // The delegate gets (1, true) on entering drag mode. cancelDrag later sends
                    // (1, false) only if a drag touch actually went down.
                    val delegate = MobileInputHandlerImpl.getDelegate(container)
                    delegate?.onNoticeEvent(1, true)

                }
            }
        }

        // 1.根据弹起判断: 不管长按松开,还是点按松开
        if (KeyEvent.ACTION_UP == event.action) {
            // While this flag stays set, every later confirm release lands here. With drag mode
            // on, the first release after the long press puts the touch down, and the next
            // release, short or long, lifts it.
            if (longPressDragging) {
                if (enableDragMode) {
                    // 1.1 按方式的拖拽, 第一次触发模拟按下, 第二次触发模拟弹起
                    if (!dragButtonDown) {
                        dragButtonDown = true
                        cmdSender.sendTouchDown("mouse_move", position.x, position.y)
                    } else {
                        cancelDrag()
                        cmdSender.sendTouchUp("mouse_move", position.x, position.y)
                    }
                } else {
                    // 长按拖拽结束. 如果有配置指定的点, 那就点击这个点
                    longPressDragging = false
                    longTapKeyPoint?.let {
                        // longTapKeyPoint is in percent of screen size: (50, 25) on 1920x1080
                        // gives (960, 270).
                        val point = PointF(
                            it.x * screenSize.x / 100,
                            it.y * screenSize.y / 100
                        )
                        sendClick(point)
                    }
                }
            } else {
                // 1.2 点按模拟点击
                sendClick(position)
            }
        }
        return true
    }

    /**简要描述: 取消掉当前的长按拖拽
     * 通知delegate去掉长按状态
     * 清空按键
     * */
    private fun cancelDrag() {
        // The (1, false) notice is sent only if a drag touch went down; the flags are reset either
        // way.
        if (longPressDragging && dragButtonDown) {
            val delegate = MobileInputHandlerImpl.getDelegate(container)
            delegate?.onNoticeEvent(1, false)
        }
        resetRemoteStickDragging()
    }


    /**
     * The pointer view is placed by its top-left margins, so this only works when its params are
     * FrameLayout params; any other params type leaves it unmoved.
     */
    private fun updateViewPosition(point: PointF) {
        val params = mouseView?.layoutParams as? FrameLayout.LayoutParams
        if (params != null) {
            params.leftMargin = point.x.toInt()
            params.topMargin = point.y.toInt()
            mouseView?.layoutParams = params
        }
    }

    /**
     * Sends one release at the current position if any touch may be held. It then clears button,
     * drag and d-pad state so the next event starts fresh.
     */
    private fun resetState() {
        if (mouseButtonDown || longPressDragging) {
            cmdSender.sendTouchUp("mouse_move", position.x, position.y)
        }
        mouseButtonDown = false
        cancelDrag()
        dpadState.reset()
        lastDpadState.reset()
    }

    private fun sendClick(point: PointF) {
        cmdSender.sendTouchDown("mouse_move", point.x, point.y)
        cmdSender.sendTouchUp("mouse_move", point.x, point.y)
    }

    private fun startKeepMoving() {
        // Removing first means this call replaces a pending run rather than adding another.
        container.removeCallbacks(keepMovingTask)
        container.postDelayed(keepMovingTask, 32)
        keepMoving = true
    }

    private fun stopKeepMoving() {
        container.removeCallbacks(keepMovingTask)
        keepMoving = false
    }


    /*API*/

    fun config(config: GamingConfig?) {
        // An invalid or missing sensitivity keeps the current one. Drag mode defaults to on, and
        // the long-tap point becomes null when config is null.
        config?.apkMouseSensitivity?.takeIf { sensitivity -> sensitivity.isValid }?.let {
            mouseSensitivity = it
            Logger2.E(tag, "applied: $it")
        }
        enableDragMode = config?.isEnableDragMode ?: true
        longTapKeyPoint = config?.longTapKeyPoint
    }


    /**模拟鼠标按键事件*/
    fun handleKeyEvent(event: KeyEvent): Boolean {
        if (NApi.ins.IS_DEV) {
            Logger2.E(tag, "keyCode: ${event.keyCode}, action: ${event.action}")
        }
        // Only keys that MobileConstKey classifies as mouse keys are consumed; others return false
        // so other handlers can take them.
        if (!MobileConstKey.isMouseKey(event.keyCode, true)) {
            return false
        }
        // 处理长按
        if (handleLongPressKey(event)) {
            return true
        }
        // 处理8方向
        val isDown = event.action == KeyEvent.ACTION_DOWN
        // This must run before updateDpadPosition, because it copies the old state into
        // lastDpadState, which picks the speed.
        update(event.keyCode, isDown)
        handleMouseButton(event.keyCode, isDown)
        val position = updateDpadPosition()
        updateViewPosition(position)
        sendMouseMove(position)
        return true
    }


    fun handleMotionEvent(event: MotionEvent): Boolean {
        lastMotionEvent = event
        val x = event.getAxisValue(MotionEvent.AXIS_X)
        val y = event.getAxisValue(MotionEvent.AXIS_Y)
        if (NApi.ins.IS_DEV) {
            Logger2.E(tag, "MotionEvent: x:$x, y:$y action: ${event.action}")
        }
        // Dead zone: with both axes under 0.2, the replay loop stops and the pointer stays where
        // it is.
        if (abs(x) < 0.2f && abs(y) < 0.2f) {
            stopKeepMoving()
            return true
        }
        val position = updateStickPosition(x, y)
        updateViewPosition(position)
        sendMouseMove(position)
        // Rearms keepMovingTask, so the pointer keeps moving at this deflection until an event
        // falls inside the dead zone or focus is lost.
        startKeepMoving()
        return true
    }


    fun hide() {
        onLossFocus()
        mouseView?.visibility = View.GONE
    }

    fun init() {
        // The view is created only once, hidden, at the current position. If no delegate is found,
        // mouseView stays null and all view updates are skipped.
        if (mouseView != null) return
        mouseView = MobileInputHandlerImpl.getDelegate(container)?.createPointer(position, container)
        mouseView?.visibility = View.GONE
        Logger2.E(tag, "mouseView: $mouseView ${screenSize.x}x${screenSize.y}")
    }

    fun onLossFocus() {
        resetState()
        lastMotionEvent = null
        stopKeepMoving()
    }

    /**
     * Repeated orientation values are ignored. The size check is posted so it reads the container
     * size after layout. It then writes the new size into screenSize and recentres the pointer
     * within the new bounds.
     */
    fun onOrientation(orientation: Int) {
        if (this.orientation == orientation) return
        this.orientation = orientation
        container.post(object : Runnable {
            override fun run() {
                if (screenSize.x == container.width && screenSize.y == container.height) {
                    Logger2.E(
                        tag,
                        "layout not change,ignore it ${screenSize.x}x${screenSize.y}"
                    )
                    return
                }
                screenSize.x = container.width
                screenSize.y = container.height
                position.x = clampX(screenSize.x / 2f)
                position.y = clampY(screenSize.y / 2f)
                updateViewPosition(position)
            }
        })
    }

    /**
     * Clears both drag flags without sending touches or notices; cancelDrag calls this after its
     * notice.
     */
    fun resetRemoteStickDragging() {
        longPressDragging = false
        dragButtonDown = false
    }


    fun show() {
        mouseView?.visibility = View.VISIBLE
    }

    /**
     * Key codes other than the four directions are ignored. Each branch saves the previous value
     * into lastDpadState before overwriting it.
     */
    fun update(keyCode: Int, isActionDown: Boolean) {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                lastDpadState.up = dpadState.up
                dpadState.up = isActionDown
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                lastDpadState.down = dpadState.down
                dpadState.down = isActionDown
            }

            KeyEvent.KEYCODE_DPAD_LEFT -> {
                lastDpadState.left = dpadState.left
                dpadState.left = isActionDown
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                lastDpadState.right = dpadState.right
                dpadState.right = isActionDown
            }
        }
    }


    companion object {
        /**
         * Repeat count at which a held confirm key starts long-press dragging.
         */
        const val MIN_LONG_PRESS_KEY_COUNT = 3
    }
}
