/*
 * Routes D-pad and Enter keys through a KeyGestureDetector while drag mode is on. Direction
 * presses and taps drive the active ball, left for movement or right for eye control. Center and
 * Enter, plus double and triple clicks, tap screen positions taken from TouchSettings.path. config
 * must run before dispatchKeyEvent can consume anything.
 */
package com.quavino.gaming.core.input.mobile.virtual

import android.graphics.Point
import android.view.KeyEvent
import android.widget.FrameLayout
import com.quavino.gaming.core.MobileInputHandlerImpl
import com.quavino.gaming.core.input.mobile.detector.KeyGestureDetector
import com.quavino.gaming.hex.TouchSettings
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.core.Logger2

const val TAG = "RsDragV2Handler"

class RsDragV2Handler(
    private val container: FrameLayout,
    private val screenSize: Point,
    private val cmdSender: VirtualCmdSender,
    directionHandler: DirectionMoveHandler,
    eyeMoveHandler: EyeMoveHandler,
) : KeyGestureDetector.GestureCallback {
    private var dragConfig: TouchSettings? = null

    private var gestureDetector: KeyGestureDetector? = null
    private val leftBallHandler = RsDragLeftBallHandler(container, directionHandler)
    private val rightBallHandler = RsDragRightBallHandler(container, eyeMoveHandler)
    private var activeBallHandler: RsDragBallHandler = leftBallHandler
    private var dragging = false

    /**
     * list 中为按屏幕百分比（0-100）给出的坐标，在对应屏幕位置按下，64ms 后抬起
     */
    private fun tapAt(list: List<Float>?) {
        // A null list or fewer than two values means no tap. The elvis binds before <, so a null
        // list counts as size 0.
        if (list?.size ?: 0 < 2) return

        // Percent becomes pixels, so 50 on a 1920-wide screen gives x = 960.
        val x = list!![0] * screenSize.x / 100f
        val y = list[1] * screenSize.y / 100f

        // The touch is keyed by the TYPE_REMOTE_STICK_CONFIRM name, so the down and the delayed up
        // pair through VirtualCmdSender's id allocator.
        cmdSender.sendTouchDown(VirtualCmdSender.TYPE_REMOTE_STICK_CONFIRM, x, y)
        MainThreadDispatcher.getMainHandler().postDelayed({
            cmdSender.sendTouchUp(VirtualCmdSender.TYPE_REMOTE_STICK_CONFIRM, x, y)
        }, 64)
    }

    private fun setDragMode(dragMode: Boolean, handler: RsDragBallHandler) {
        // Nothing changes when both the mode and the handler already match, so no duplicate notice
        // is sent.
        if (dragging == dragMode && handler == activeBallHandler) return

        if (handler != activeBallHandler) {
            // The outgoing ball is reset before the switch, whether or not drag mode stays on.
            activeBallHandler.reset()
        }
        dragging = dragMode
        activeBallHandler = handler

        // Notice values are 3 while dragging the left ball, 5 for the right ball and 0 when drag
        // mode ends. A missing delegate skips the notice.
        val delegate = MobileInputHandlerImpl.getDelegate(container)
        // 事件 2：拖动模式变化；拖动中时置 1，并以 2 / 4 标明左手 / 右手
        delegate?.onNoticeEvent(
            2,
            if (dragging) (if (activeBallHandler == leftBallHandler) 2 else 4) or 1
            else 0
        )

        // Leaving drag mode clears detector state and calls focusLoss on both balls, not only the
        // active one.
        if (!dragMode) {
            gestureDetector?.reset()
            leftBallHandler.focusLoss()
            rightBallHandler.focusLoss()
        }
    }

    fun config(settings: TouchSettings?) {
        dragConfig = settings
        gestureDetector?.reset()
        // Settings without thresholdMs keep the KConfig defaults. A new detector replaces the old
        // one after the old one is reset.
        val config = KeyGestureDetector.KConfig().apply {
            settings?.thresholdMs?.let { maxConsecutiveTaps = it.maxTap }
            settings?.thresholdMs?.let { continueThresholdMs = it.tapDelay }
        }

        leftBallHandler.mConfig = settings
        rightBallHandler.mConfig = settings
        gestureDetector = KeyGestureDetector(config, this)
    }

    /**
     * Any code other than 20 or 21 leaves drag mode and keeps the current ball active.
     */
    fun ctl(ctl: Int) {
        when (ctl) {
            20 -> {
                setDragMode(true, leftBallHandler)
                Logger2.F(TAG, "enter drag mode by ctl", ctl)
            }

            21 -> {
                setDragMode(true, rightBallHandler)
                Logger2.F(TAG, "enter drag mode by ctl", ctl)
            }

            else -> setDragMode(false, activeBallHandler)
        }
    }

    /**
     * Returns false, leaving the event unconsumed, when no settings are set or drag mode is off.
     */
    fun dispatchKeyEvent(event: KeyEvent) =
        if (dragConfig == null || !dragging) false
        else gestureDetector?.onEvent(event) ?: false

    fun focusLoss() {
        setDragMode(false, activeBallHandler)
    }

    override fun onDoubleClick(keyCode: Int) {
        val dragActions = dragConfig?.path
        val act: List<Float>? = when (keyCode) {
            // Center and Enter share doubleOk. Any other unlisted key returns without a tap.
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER,
            -> dragActions?.doubleOk

            KeyEvent.KEYCODE_DPAD_UP -> dragActions?.doubleUp
            KeyEvent.KEYCODE_DPAD_DOWN -> dragActions?.doubleDown
            KeyEvent.KEYCODE_DPAD_LEFT -> dragActions?.doubleLeft
            KeyEvent.KEYCODE_DPAD_RIGHT -> dragActions?.doubleRight
            else -> return
        }
        tapAt(act)
    }

    override fun onPress(event: KeyEvent?) {
        if (event == null) return

        // Center and Enter tap pressOk only on release and ignore their ACTION_DOWN. Other keys
        // pass both actions to the active ball.
        if (event.keyCode != KeyEvent.KEYCODE_DPAD_CENTER && event.keyCode != KeyEvent.KEYCODE_ENTER) {
            activeBallHandler.onPress(event)
        } else {
            if (event.action == KeyEvent.ACTION_UP) {
                val dragActions = dragConfig?.path
                tapAt(dragActions?.pressOk)
            }
        }
    }

    override fun onTap(keyCode: Int) {
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
            activeBallHandler.onTap(keyCode)
        } else {
            val dragActions = dragConfig?.path
            tapAt(dragActions?.tapOk)
        }
    }

    override fun onTripleClick(keyCode: Int) {
        val dragActions = dragConfig?.path
        val act: List<Float>? = when (keyCode) {
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER,
            -> dragActions?.tripleOk

            KeyEvent.KEYCODE_DPAD_UP -> dragActions?.tripleUp
            KeyEvent.KEYCODE_DPAD_DOWN -> dragActions?.tripleDown
            KeyEvent.KEYCODE_DPAD_LEFT -> dragActions?.tripleLeft
            KeyEvent.KEYCODE_DPAD_RIGHT -> dragActions?.tripleRight
            else -> return
        }
        tapAt(act)
    }
}
