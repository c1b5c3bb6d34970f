/*
 * Turns gamepad keys, analog triggers and the d-pad hat into virtual taps at positions from the
 * configured keyMapping. Each key name looks up an OverlayCommand whose x and y are screen
 * percentages, and the key name itself is used as the touch id. pressedKeys records which names
 * are down, so a repeated down sends nothing and an up is sent only for a key that is down.
 * Triggers and the hat are compared with their previous values to decide when to press or release.
 */
package com.quavino.gaming.core.input.mobile.virtual

import android.graphics.Point
import android.view.KeyEvent
import android.view.MotionEvent
import com.quavino.gaming.api.NApi
import com.quavino.gaming.core.input.mobile.MobileConstKey
import com.quavino.gaming.hex.GamingConfig
import com.quavino.gaming.hex.OverlayCommand
import com.zy16163.cloudphone.core.Logger2

class KeyMappingDispatcher(
    private val screenSize: Point,
    private val virtualCmdSender: VirtualCmdSender
) {
    /**
     * A name is added only after a successful touch down and removed only after a successful touch
     * up.
     */
    private val pressedKeys = HashSet<String>()
    private var lastLeftTrigger = 0f
    private var lastRightTrigger = 0f
    private var lastDpadX = 0f
    private var lastDpadY = 0f
    private var keyMapping: Map<String, OverlayCommand>? = null
    /**
     * With x 25 and y 80 on 1920×1080, the tap lands at (480, 864). A name with no mapping sends
     * nothing.
     */
    private fun pressKey(keyName: String) {
        if (NApi.getIns().IS_DEV) {
            Logger2.debug("MobileVirtualGamePadView", "sendKeyDown $keyName")
        }
        if (pressedKeys.contains(keyName)) {
            return
        }
        val command = this.keyMapping?.get(keyName)
        if (command != null) {
            // x is scaled by width here and divided by 100 in the call, which gives the same
            // result as the y calculation.
            val scaledX = command.x * screenSize.x
            val touchY = command.y * screenSize.y / 100f
            val keyDown = virtualCmdSender.sendTouchDown(keyName, scaledX / 100f, touchY)
            if (keyDown) {
                pressedKeys.add(keyName)
            }
        }
    }

    private fun releaseKey(keyName: String) {
        if (NApi.getIns().IS_DEV) {
            Logger2.debug("MobileVirtualGamePadView", "sendKeyUp $keyName")
        }
        if (!pressedKeys.contains(keyName)) {
            return
        }
        val command = this.keyMapping?.get(keyName)
        if (command != null) {
            val scaledX = command.x * screenSize.x
            val touchY = command.y * screenSize.y / 100f
            val keyUp = virtualCmdSender.sendTouchUp(keyName, scaledX / 100f, touchY)
            if (keyUp) {
                pressedKeys.remove(keyName)
            }
        }
    }

    fun config(newConfig: GamingConfig?) {
        this.keyMapping = newConfig?.keyMapping
    }

    /**
     * Only forgets which names are held, so the next press of any key sends a new touch down.
     */
    fun freeAllKey() {
        pressedKeys.clear()
    }

    /**
     * Returns true for any key code that has a key name, even one with no mapping. Actions 0 and 1
     * are KeyEvent.ACTION_DOWN and ACTION_UP; other actions are ignored.
     */
    fun onKeyEvent(event: KeyEvent): Boolean {
        val keyName = MobileConstKey.convertKeyCodeToKeyName(event.keyCode)
        if (keyName != null) {
            if (event.action == 0) {
                pressKey(keyName)
            }
            if (event.action == 1) {
                releaseKey(keyName)
            }
            return true
        }
        return false
    }

    fun onMotionEvent(event: MotionEvent): Boolean {
        // Only an empty map stops processing here. A null map continues on, and pressKey then
        // sends nothing.
        if(keyMapping?.isEmpty() == true) {
            return false
        }
        val triggerLeft = event.getAxisValue(MotionEvent.AXIS_BRAKE)
        val triggerRight = event.getAxisValue(MotionEvent.AXIS_GAS)
        // A trigger acts only when its value changes: 0.3 presses, while 0.25 or below releases.
        if (triggerLeft.compareTo(lastLeftTrigger) != 0) {
            if (triggerLeft > 0.25f) {
                pressKey("button_lt")
            } else {
                releaseKey("button_lt")
            }
        }
        if (triggerRight.compareTo(lastRightTrigger) != 0) {
            if (triggerRight > 0.25f) {
                pressKey("button_rt")
            } else {
                releaseKey("button_rt")
            }
        }
        lastLeftTrigger = triggerLeft
        lastRightTrigger = triggerRight
        // DPad
        val dPadLeft = event.getAxisValue(MotionEvent.AXIS_HAT_X)
        val dPadTop = event.getAxisValue(MotionEvent.AXIS_HAT_Y)
        // Hat -1 presses left and 1 presses right; 0 releases whichever side the previous sample
        // held.
        if (dPadLeft.compareTo(-1f) == 0) {
            pressKey("button_left")
        } else if (dPadLeft.compareTo(1f) == 0) {
            pressKey("button_right")
        } else if (dPadLeft.compareTo(0f) == 0) {
            if (lastDpadX.compareTo(-1f) == 0) {
                releaseKey("button_left")
            } else if (lastDpadX.compareTo(1f) == 0) {
                releaseKey("button_right")
            }
        }
        lastDpadX = dPadLeft
        // On the vertical hat axis, 1 presses down and -1 presses up; 0 releases the side held
        // before.
        if (dPadTop.compareTo(1f) == 0) {
            pressKey("button_down")
        } else if (dPadTop.compareTo(-1f) == 0) {
            pressKey("button_up")
        } else if (dPadTop.compareTo(0f) == 0) {
            if (lastDpadY.compareTo(1f) == 0) {
                releaseKey("button_down")
            } else if (lastDpadY.compareTo(-1f) == 0) {
                releaseKey("button_up")
            }
        }
        lastDpadY = dPadTop
        // Reports the event as handled whenever the map is not empty, even if nothing changed.
        return true
    }
}
