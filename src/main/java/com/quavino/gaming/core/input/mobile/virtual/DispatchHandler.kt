/*
 * Owns one VirtualCmdSender, bound to the session for the container's context, and shares it with
 * every input handler. Generic motion events go either to the stick, trigger and d-pad handlers in
 * key-mapping mode, or all to the mouse-gamepad handler in mouse mode. Key events are routed by
 * keyMappingType instead. setKeyMappingType sets both the routing value and the mode. setConfig
 * hands each part of a GamingConfig to its handler, while focus loss and mode switches release
 * held state in every handler and reset all touches.
 */
package com.quavino.gaming.core.input.mobile.virtual

import android.graphics.Point
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.FrameLayout
import com.quavino.gaming.core.input.mobile.virtual.rs_next.RsDragV3Handler
import com.quavino.gaming.hex.GamingConfig
import com.quavino.gaming.hex.RuntimeFactory
import com.zy16163.cloudphone.core.ConfigEvent
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.runLogTask

class DispatchHandler(
    val screenSize: Point,
    private val container: FrameLayout,
) {
    private val tag = "DispatchHandler"
    private val cmdSender = VirtualCmdSender(RuntimeFactory.getSessionFor(container.context))
    private val directionMoveHandler = DirectionMoveHandler(cmdSender)
    private val eyeMoveHandler = EyeMoveHandler(container, screenSize, cmdSender)
    private val mouseGamepadHandler = MobileGamepadMouseHandler(container, screenSize, cmdSender)
    private val keyMappingDispatcher = KeyMappingDispatcher(screenSize, cmdSender)
    private var remoteStickHandler = RemoteStickHandler(screenSize, cmdSender)
    /**
     * Receives the same directionMoveHandler and eyeMoveHandler instances, so it acts on their
     * touch state rather than on copies.
     */
    private var rsDragV2Handler = RsDragV2Handler(
        container,
        screenSize,
        cmdSender,
        directionMoveHandler,
        eyeMoveHandler,
    )

    /**
     * Starts in key-mapping mode, matching the default keyMappingType of 1.
     */
    private var inputMode = VirtualInputMode.KEY_MAPPING
    /**
     * Returns early when already in this mode; otherwise it only hides the mouse overlay.
     */
    private fun enterKeyMappingMode() {
        Logger2.info(tag, "enterKeyMappingMode", inputMode)
        if (inputMode == VirtualInputMode.KEY_MAPPING) {
            return
        }
        inputMode = VirtualInputMode.KEY_MAPPING
        mouseGamepadHandler.hide()
    }

    /**
     * Every key-mapping handler is released before the mouse overlay is shown, so no stick, key or
     * drag touch stays pressed in mouse mode; resetAllTouch runs last.
     */
    private fun enterMouseMode() {
        Logger2.info(tag, "enterMouseMode", inputMode)
        if (inputMode == VirtualInputMode.MOUSE) {
            return
        }
        inputMode = VirtualInputMode.MOUSE
        directionMoveHandler.free()
        eyeMoveHandler.free()
        keyMappingDispatcher.freeAllKey()
        remoteStickHandler.onLossFocus()
        rsDragV2Handler.focusLoss()
        rsDragV3Handler.focusLoss()
        mouseGamepadHandler.init()
        mouseGamepadHandler.show()
        cmdSender.resetAllTouch()
    }

    /**
     * Calls onLossFocus first so touches are released before the handlers are torn down.
     */
    fun destroy() {
        this.onLossFocus()
        remoteStickHandler.destroy()
        mouseGamepadHandler.hide()
        rsDragV3Handler.destroy()

    }

    fun dispatchGenericMotionEvent(event: MotionEvent): Boolean {
        Runnable {
            Logger2.debug(tag, "dispatchGenericMotionEvent: $event")
        }.runLogTask()
        // All three handlers run on every event before their results are combined, so
        // short-circuiting cannot starve the later ones.
        return if (inputMode == VirtualInputMode.KEY_MAPPING) {
            // 按键映射模式
            val gamepadX = event.getAxisValue(MotionEvent.AXIS_X)
            val gamepadY = event.getAxisValue(MotionEvent.AXIS_Y)
            val rightX = event.getAxisValue(MotionEvent.AXIS_Z)
            val rightY = event.getAxisValue(MotionEvent.AXIS_RZ)
            val r1 = directionMoveHandler.handleLeftGamePad(gamepadX, gamepadY)
            val r2 = eyeMoveHandler.handleRightGamePad(rightX, rightY, true)
            val r3 = keyMappingDispatcher.onMotionEvent(event)
            // The event counts as consumed if any one handler handled it.
            r1 || r2 || r3
        } else {
            // 鼠标模式
            mouseGamepadHandler.handleMotionEvent(event)
        }
    }

    /**
     * Selects the key-event route below; it is changed only through setKeyMappingType.
     */
    private var keyMappingType = 1
    fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // 手柄键鼠映射
        Runnable {
            Logger2.debug(tag, "dispatchKeyEvent: $event")
        }.runLogTask()
        // Values with no branch return false, leaving the key event unhandled.
        when (keyMappingType) {
            1 -> {
                return keyMappingDispatcher.onKeyEvent(event)
            }

            2 -> {
                return mouseGamepadHandler.handleKeyEvent(event)
            }

            7 -> {
                return remoteStickHandler.onRemoteStickKeyEvent(event)
            }

            // The drag handler gets the first chance; if it does not consume the event, the
            // remote-stick handler receives it.
            20, 21 -> {
                if (rsDragV2Handler.dispatchKeyEvent(event)) {
                    return true
                }
                return remoteStickHandler.onRemoteStickKeyEvent(event)
            }

            22 -> {
                return rsDragV3Handler.dispatchKeyEvent(event)
            }
        }
        return false
    }

    /**
     * Declared after the methods that use it, but it is still initialized during construction,
     * before any public method can be called.
     */
    private var rsDragV3Handler = RsDragV3Handler(
        container,
        screenSize,
        cmdSender,
    )

    /**
     * The remote-stick update is posted to the container's message queue, so it runs later than
     * the other two updates.
     */
    fun onConfigurationChanged(event: ConfigEvent.TvConfig) {
        mouseGamepadHandler.onOrientation(event.orientation)
        rsDragV3Handler.onConfigurationChanged(event.orientation)
        container.post {
            remoteStickHandler.onConfigurationChanged(event.orientation)
        }
    }

    fun onLossFocus() {
        directionMoveHandler.free()
        eyeMoveHandler.free()
        keyMappingDispatcher.freeAllKey()
        remoteStickHandler.onLossFocus()
        mouseGamepadHandler.onLossFocus()
        cmdSender.resetAllTouch()
        rsDragV2Handler.focusLoss()
        rsDragV3Handler.focusLoss()
    }

    fun resetRemoteStickDragging() {
        mouseGamepadHandler.resetRemoteStickDragging()
    }

    /**
     * A null config passes null enable flags, so the direction and eye handlers become disabled.
     */
    fun setConfig(newConfig: GamingConfig?) {
        directionMoveHandler.config(newConfig?.directionEnable, newConfig?.directionConfig, screenSize)
        eyeMoveHandler.config(newConfig?.eyeMoveGamePadEnabled, newConfig?.eyeMoveConfig)
        keyMappingDispatcher.config(newConfig)
        mouseGamepadHandler.config(newConfig)
        remoteStickHandler.config(newConfig)
        rsDragV2Handler.config(newConfig?.rsDragConfigV2)
        rsDragV3Handler.config(newConfig)
    }

    /**
     * The drag handlers learn the new type before the mode switch. A value of 2 enters mouse mode
     * and any other value enters key-mapping mode.
     */
    fun setKeyMappingType(ctl: Int) {
        keyMappingType = ctl
        rsDragV2Handler.ctl(keyMappingType)
        rsDragV3Handler.ctl(keyMappingType)
        when (keyMappingType) {
            2 -> {
                enterMouseMode()
            }

            else -> {
                enterKeyMappingMode()
            }
        }
    }

}
