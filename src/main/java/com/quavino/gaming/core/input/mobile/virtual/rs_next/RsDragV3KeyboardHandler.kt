/*
 * Drives the keyboard-style assist. A scene command selects a configured scene and loads its
 * static and dynamic focus targets into the overlay. D-pad keys then move focus, click the focused
 * item, or drag from it on long press. Each scene result goes to callback. screenSize is the same
 * Point that longScrollHandler uses, and it is rewritten on orientation change.
 */
package com.quavino.gaming.core.input.mobile.virtual.rs_next

import android.graphics.Point
import android.view.KeyEvent
import android.widget.FrameLayout
import com.quavino.gaming.core.input.mobile.virtual.VirtualCmdSender
import com.quavino.gaming.hex.InputDeviceMonitor
import com.quavino.gaming.hex.GamingConfig
import com.quavino.gaming.hex.KeyMapConfig
import com.zy16163.cloudphone.core.AssetCommand
import com.zy16163.cloudphone.core.Logger2

class RsDragV3KeyboardHandler(
    private val layout: FrameLayout,
    private val screenSize: Point,
    private val virtualCmdSender: VirtualCmdSender,
    private val callback: OnSceneMatch
) : IRsDragNext {

    private var rsConfig: KeyMapConfig? = null

    // 当前场景
    private var currentScene: String? = null
    // 静态焦点绑定
    private val focusHolder = SceneFocusHolder()
    // 长按处理
    private val longScrollHandler = LongScrollHandler(screenSize, virtualCmdSender)

    // 记录当前屏幕方向
    private var orientation = -1


    private fun clearScene() {
        // Empty rather than null, so any later command with a real scene differs; reporting null
        // marks the parent as mismatched.
        currentScene = ""
        callback.onSceneMatch(null)
        focusHolder.cleanScene(layout)
        longScrollHandler.reset()
    }

    private fun refreshScene(zx: AssetCommand) {
        Logger2.logAll(TAG, "refresh", zx.scene(), zx.keys(), layout, rsConfig?.map)

        // For the same scene only the dynamic keys are refreshed, so static focus is kept.
        if (zx.scene() == currentScene) {
            Logger2.logAll(TAG, "same scene ignore", zx.scene())
            //scene一样，动态焦点会更新这里
            updateDynamicKeys(zx)
            return
        }
        // Without config nothing changes, and the scene is not cleared either.
        val config = rsConfig ?: return
        // 遍历所有配置
        config.map?.run {
            for (sceneConfig in this) {
                // The first entry whose scene contains the command's scene wins; if none matches,
                // the scene is cleared.
                if (sceneConfig.scene.contains(zx.scene())) {
                    // 找到该页面的config
                    currentScene = zx.scene()
                    // 加载所有静态按钮
                    focusHolder.loadScene(layout, screenSize, sceneConfig)
                    // 加载动态按钮
                    updateDynamicKeys(zx)
                    // 广播
                    callback.onSceneMatch(sceneConfig.scene)
                    return
                }
            }
        }
        clearScene()
    }

    private fun updateDynamicKeys(zx: AssetCommand) {
        // Only KEY commands touch dynamic keys; null or empty keys remove them.
        if (zx.type() == "KEY") {
            if (zx.keys().isNullOrEmpty()) {
                focusHolder.clearDynamicKey()
            } else {
                focusHolder.loadDynamicKey(layout, screenSize, zx.keys())
            }
        }
    }

    override fun config(gamingConfig: GamingConfig?) {
        rsConfig = gamingConfig?.rsDragConfigV3
        // Falls back to 15 pixels per step when unset.
        longScrollHandler.scrollSensitivity = rsConfig?.scrollSensitivity ?: 15f
    }

    override fun destroy() {
        Logger2.log(TAG,"destroy,turn off control")
        focusHolder.cleanScene(layout)
        longScrollHandler.reset()
    }


    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The order is long press, then confirm, then navigation. A direction's early presses
        // reach navigateFocus, which moves focus only on key-up. Once a drag starts, the drag
        // consumes its key-up, so focus stays put.
        if (!InputDeviceMonitor.isDpadKey(event)) return false
        val current = focusHolder.getFocus()
        // 长按处理
        if (longScrollHandler.handleLongPress(event, current)) return true
        // 点击处理
        if(handleConfirmKey(event, current)) return true
        // 移动处理
        return navigateFocus(event)
    }

    override fun focusLoss() {
        Logger2.log(TAG,"focusLoss")
        longScrollHandler.reset()
    }

    override fun mode(mode: Int, byUser: Boolean) {
        // 无需处理
    }

    fun on(assist: AssetCommand) {
        Logger2.log(TAG, "assist:${assist.scene()}")
        // Commands for scenes in skipScene leave the current scene and focus untouched.
        if (rsConfig?.skipScene?.contains(assist.scene()) == true) return
        refreshScene(assist)

    }

    // 移动处理
    private fun navigateFocus(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_UP) {
            focusHolder.nextFocus(event.keyCode)
        }
        // Every D-pad key that reaches here is consumed, including key-down.
        return true
    }

    // 点击处理
    private fun handleConfirmKey(event: KeyEvent, current: SceneSearchItem?): Boolean {
        if (event.keyCode != KeyEvent.KEYCODE_DPAD_CENTER && event.keyCode != KeyEvent.KEYCODE_ENTER) return false
        current?.data?.run {
            // Percent to pixels: x 25 on a 1280-wide screen is 320.
            val x = this.x * screenSize.x / 100f
            val y = this.y * screenSize.y / 100f
            if (event.action == KeyEvent.ACTION_UP) {
                virtualCmdSender.sendTouchUp(TAG, x, y)
            } else {
                virtualCmdSender.sendTouchDown(TAG, x, y)
            }
        }
        // Returns true even with no focus, so a confirm key never reaches navigation.
        return true
    }

    override fun onConfigurationChanged(newOrientation: Int) {
        // orientation starts at -1, so the first call always proceeds.
        if (orientation == newOrientation) return
        orientation = newOrientation
        // The size is read in a task posted to the view's queue. The update also reaches
        // longScrollHandler, because it holds the same Point.
        layout.post {
            Logger2.log(TAG, "handing config change ${layout.width}x${layout.height}")
            if (screenSize.x != layout.width || screenSize.y != layout.height) {
                screenSize.x = layout.width
                screenSize.y = layout.height
            }
        }
    }
}
