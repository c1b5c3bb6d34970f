/*
 * Turns remote-control key events into touch commands on the remote screen, sent through
 * VirtualCmdSender with the key name as the touch id. onRemoteStickKeyEvent routes each event. It
 * goes to AreaMoveHandler when area move is on, otherwise to the key's Tap or DoubleTap mapping,
 * and otherwise to ScrollKeyHandler. config must be called first to set the mapping and handlers,
 * and pressedKeys keeps downs and ups paired per key.
 */
package com.quavino.gaming.core.input.mobile.virtual

import android.graphics.Point
import android.view.KeyEvent
import com.quavino.gaming.api.NApi
import com.quavino.gaming.core.input.mobile.MobileConstKey
import com.quavino.gaming.hex.GamingConfig
import com.quavino.gaming.hex.OverlayCommand
import com.quavino.gaming.hex.ScrollConfig
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.core.Logger2

class RemoteStickHandler(
    private val screenSize: Point,
    virtualCmdSender: VirtualCmdSender
) {
    private val cmdSender = virtualCmdSender
    private val tag = "RemoteStickHandler"
    /**
     * Names whose touch down the sender accepted. An up is sent only for these, and a second down
     * is skipped until that up succeeds.
     */
    private val pressedKeys = HashSet<String>()
    private var orientation = -1
    private var remoteStickKeyMapping: Map<String, OverlayCommand>? = null

    private var areaMoveEnable = false
    private var scrollConfig: ScrollConfig? = null
    private var scrollKeyHandler: ScrollKeyHandler? = null
    private var doubleTapChecker: DoubleTapChecker? = null
    private var doubleTapKeyName = ""

    private val areaMoveHandler = AreaMoveHandler(virtualCmdSender)


    private fun sendKeyDown(keyName: String) {
        if (NApi.ins.IS_DEV) {
            Logger2.E(tag, "sendKeyDown $keyName")
        }
        //点过的就点过了
        if (pressedKeys.contains(keyName)) {
            return
        }
        remoteStickKeyMapping?.get(keyName)?.let {
            // Mapping coordinates are percent of screen size: x=25 on a width of 1280 gives 320.
            val x = it.x * screenSize.x / 100
            val y = it.y * screenSize.y / 100
            // The key is recorded only when the sender reports success, so a failed down is tried
            // again on the next press.
            if (cmdSender.sendTouchDown(keyName, x, y)) {
                pressedKeys.add(keyName)
            }
        }
    }

    private fun sendKeyUp(keyName: String) {
        if (NApi.ins.IS_DEV) {
            Logger2.E(tag, "sendKeyUp $keyName")
        }
        if (!pressedKeys.contains(keyName)) {
            return
        }
        remoteStickKeyMapping?.get(keyName)?.let {
            val x = it.x * screenSize.x / 100
            val y = it.y * screenSize.y / 100
            // If the up fails, the key stays recorded, and later downs for it are skipped until an
            // up succeeds.
            if (cmdSender.sendTouchUp(keyName, x, y)) {
                pressedKeys.remove(keyName)
            }
        }
    }

    /**
     * The mapping, area-move flag and scroll config are replaced on every call. The scroll handler
     * is rebuilt only when the scroll config is valid; otherwise the previous handler is kept.
     */
    fun config(config: GamingConfig?) {
        remoteStickKeyMapping = config?.remoteStickKeyMapping
        areaMoveEnable = config?.areaMoveEnable ?: false
        scrollConfig = config?.scrollConfig
        this.areaMoveHandler.config(config?.areaMoveConfig)
        scrollConfig?.takeIf { it.isValid }?.let {
            this.scrollKeyHandler = ScrollKeyHandler(cmdSender, it.scrollStep, it.totalDis)
        }
    }

    fun destroy() {
        areaMoveHandler.destroy()

    }

    /**
     * A repeated orientation is ignored, so AreaMoveHandler only reacts to real changes.
     */
    fun onConfigurationChanged(newOrientation: Int) {
        if (this.orientation == newOrientation) return
        this.orientation = newOrientation
        areaMoveHandler.onConfigurationChanged()
    }

    fun onLossFocus() {
    }

    /**
     * Returns true when the event was consumed.
     */
    fun onRemoteStickKeyEvent(event: KeyEvent): Boolean {
        if (areaMoveEnable) {
            return areaMoveHandler.onKeyEvent(event)
        }
        val mapping = remoteStickKeyMapping
        // Without a mapping, every key goes to the scroll handler; the result is false if no
        // scroll handler exists.
        if (mapping.isNullOrEmpty()) {
            return scrollKeyHandler?.handleKeyEvent(event,screenSize) ?: false
        }
        val keyName = MobileConstKey.convertKeyCodeToKeyName(event.keyCode)
        val config = mapping[keyName]
        if (config != null) {
            if ("DoubleTap".equals(config.cmd, true)) {
                // The shared checker reads this field when it fires, so the tap goes to the key
                // most recently routed here.
                doubleTapKeyName = keyName
                if (doubleTapChecker == null) {
                    // Created once and reused, and it taps the most recent double-tap key.
                    // On a double tap it sends a down and, 16 ms later, an up.
                    doubleTapChecker = DoubleTapChecker {
                        val tapKeyName = doubleTapKeyName
                        sendKeyDown(tapKeyName)
                        MainThreadDispatcher.getMainHandler().postDelayed({ sendKeyUp(tapKeyName) }, 16)
                    }
                }
                doubleTapChecker?.setTargetKeyCode(event.keyCode)
                // An event the checker does not consume falls through to the scroll handler below.
                if (doubleTapChecker?.onKeyEvent(event) == true) {
                    return true
                }
            } else if ("Tap".equals(config.cmd, true)) {
                // The touch mirrors the key's down and up, so holding the key holds the touch.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    sendKeyDown(keyName)
                }
                if (event.action == KeyEvent.ACTION_UP) {
                    sendKeyUp(keyName)
                }
                return true
            }
        }


        // Unmapped keys, keys with another cmd, and unconsumed double-tap events end here.
        return scrollKeyHandler?.let {
            it.handleKeyEvent(event,screenSize)
        } ?: false
    }
}
