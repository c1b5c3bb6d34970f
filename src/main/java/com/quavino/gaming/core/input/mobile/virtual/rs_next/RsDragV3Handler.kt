/*
 * Dispatches the drag assist between a keyboard handler and a mouse handler, each owning one
 * full-size overlay layer. ctl() builds the layers on first use and shows or hides them. mode()
 * records the mode, announces it through notifyMode, swaps layer visibility and chooses which
 * handler receives keys. Toggle events cycle the modes through resolveMode. Scene commands go to
 * the keyboard handler, which reports matches back through sceneMatchListener, so sceneMismatch
 * can switch between the two scene modes. config() can arrive before init and is replayed once the
 * layers exist.
 */
package com.quavino.gaming.core.input.mobile.virtual.rs_next

import android.graphics.Point
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import com.quavino.gaming.core.MobileInputHandlerImpl
import com.quavino.gaming.core.input.mobile.MobileConstKey
import com.quavino.gaming.core.input.mobile.virtual.VirtualCmdSender
import com.quavino.gaming.core.input.mobile.virtual.rs_next.RsDragV3Mode.MODE_HIDE
import com.quavino.gaming.core.input.mobile.virtual.rs_next.RsDragV3Mode.MODE_MOUSE
import com.quavino.gaming.core.input.mobile.virtual.rs_next.RsDragV3Mode.MODE_MOUSE_DRAG
import com.quavino.gaming.core.input.mobile.virtual.rs_next.RsDragV3Mode.MODE_SCENE_KEYBOARD
import com.quavino.gaming.core.input.mobile.virtual.rs_next.RsDragV3Mode.MODE_SCENE_MOUSE
import com.quavino.gaming.hex.GamingConfig
import com.quavino.gaming.hex.LoadingGate
import com.quavino.gaming.hex.RuntimeFactory
import com.netease.android.cloudgame.event.EventBus
import com.zy16163.cloudphone.core.AssetCommand
import com.zy16163.cloudphone.core.Drawables
import com.zy16163.cloudphone.core.EventSubscribe
import com.zy16163.cloudphone.core.Logger2

/**
 * Used as the log tag, and also passed as the source tag on every virtual touch in this package.
 */
const val TAG = "RsDragV3"

/**
 * RSDragAssist V3 单键读取和点选 - 总调度器
 * 负责：初始化双模式层、模式切换、管理键盘处理和鼠标处理
 */
class RsDragV3Handler(
    private val container: FrameLayout,
    private val screenSize: Point,
    private val virtualCmdSender: VirtualCmdSender
) : IRsDragNext {

    // Initialization state flag (thread-safe)
    @Volatile
    private var initialized = false

    // 键盘处理
    private var keyboardHandler: RsDragV3KeyboardHandler? = null

    // 鼠标处理
    private var mouseHandler: RsDragV3MouseHandler? = null

    // Active control variables
    @Volatile
    private var currentMode: Int = RsDragV3Mode.MODE_HIDE
    /**
     * The sub-handler that currently receives key events; it stays null until a visible mode is
     * entered.
     */
    private var activeHandler: IRsDragNext? = null

    // Pending configuration (applied after init)
    private var pendingConfig: GamingConfig? = null

    // Top-level container
    private var layout: RsDragV3Layout? = null

    // Two overlay containers (same size, shown by mode)
    private var keyboardLayer: FrameLayout? = null
    private var mouseLayer: FrameLayout? = null

    // Assistance target
    private var target: String? = null

    /**
     * Runs after each scene lookup. In scene modes it switches between keyboard and mouse as the
     * scene matches or not. In other visible modes it only re-announces the mode, so the match bit
     * stays current.
     */
    private val sceneMatchListener = object : OnSceneMatch {
        override fun onSceneMatch(scene: String?) {
            sceneMismatch = scene.isNullOrEmpty()
            if (currentMode == MODE_SCENE_KEYBOARD || currentMode == MODE_SCENE_MOUSE) {
                mode(if (sceneMismatch) MODE_SCENE_MOUSE else MODE_SCENE_KEYBOARD, false)
            } else if (currentMode != RsDragV3Mode.MODE_HIDE) {
                notifyMode(currentMode, false)
            }
        }

    }

    /**
     * Starts true, so showing the overlay before any scene has matched opens MODE_SCENE_MOUSE.
     */
    @Volatile
    private var sceneMismatch = true

    /**
     * Next mode for a toggle: SCENE_KEYBOARD goes to MOUSE, and SCENE_MOUSE or MOUSE go to
     * MOUSE_DRAG. MOUSE_DRAG goes back to whichever scene mode the match state picks.
     */
    private fun resolveMode(): Int {
        return when (currentMode) {
            MODE_SCENE_KEYBOARD -> MODE_MOUSE
            MODE_SCENE_MOUSE, MODE_MOUSE -> MODE_MOUSE_DRAG
            MODE_MOUSE_DRAG -> if (sceneMismatch) MODE_SCENE_MOUSE else MODE_SCENE_KEYBOARD
            else -> MODE_SCENE_MOUSE
        }
    }

    // 初始化，创建空间
    private fun createLayers() {
        // 检查是否已初始化
        if (initialized) return
        // 创建最顶层容器
        layout = RsDragV3Layout(container.context).apply {
            setBackgroundResource(Drawables.rsDragBackground)
        }

        // 创建下层
        keyboardLayer = FrameLayout(container.context)
        // 创建上层
        mouseLayer = FrameLayout(container.context)
        // Both layers fill the layout; mouseLayer is added second, so it draws above
        // keyboardLayer.
        layout!!.addView(keyboardLayer, FrameLayout.LayoutParams(-1, -1))
        layout!!.addView(mouseLayer, FrameLayout.LayoutParams(-1, -1))

        container.addView(layout, FrameLayout.LayoutParams(-1, -1))

        // Create sub-handlers for both modes
        keyboardHandler = RsDragV3KeyboardHandler(
            keyboardLayer!!, Point(screenSize.x, screenSize.y), virtualCmdSender, sceneMatchListener
        )
        mouseHandler = RsDragV3MouseHandler(
            mouseLayer!!,
            Point(screenSize.x, screenSize.y),
            virtualCmdSender
        )

        // Apply pending configuration (set by config() before init completes)
        pendingConfig?.let { config(it) }
        // Replaying after both sub-handlers exist lets them receive settings given before init.
        // config() sets pendingConfig again, so it is cleared afterwards.
        pendingConfig = null
        // Mark initialization complete
        initialized = true
        // 注册事件
        EventBus.global.register(this)
        Logger2.log(TAG,"init")
    }

    // 启动辅助功能
    private fun startAssistance() {
        Logger2.logAll(TAG, "starting assistance:", target ?: " 'no target config'?")
        // The target is sent only when both a target and a runtime view exist; otherwise nothing
        // is sent, and a later config call or end of loading tries again.
        target?.let {
            val runtime = RuntimeFactory.getView(container.context)?.get()
            if (runtime == null) {
                return@let
            }
            MobileConstKey.syncClientParam(runtime) // 同步参数
            runtime.sendInput(30, 2, it)
            return
        }
    }


    /**
     * 初始化配置
     *
     * @param gamingConfig
     */
    override fun config(gamingConfig: GamingConfig?) {
        // Save config; if not yet initialized, apply after init completes
        pendingConfig = gamingConfig
        // Handlers that don't exist yet get this config later, through pendingConfig in
        // createLayers.
        val rsConfig = gamingConfig?.rsDragConfigV3
        target = rsConfig?.target
        Logger2.logAll(TAG, "config", gamingConfig, target)
        // dispatch
        keyboardHandler?.config(gamingConfig)
        mouseHandler?.config(gamingConfig)
        // start pipeline
        startAssistance()
    }


    /**
     * ctl 控制开关
     *
     * @param ctl
     */
    fun ctl(ctl: Int) {
        Logger2.logAll(TAG, "ctl", ctl)
        // 22 shows the overlay and builds it on first use; any other value hides it and enters
        // MODE_HIDE.
        if (ctl == 22) {
            createLayers()
            layout?.visibility = View.VISIBLE
            mode(if (!sceneMismatch) MODE_SCENE_KEYBOARD else MODE_SCENE_MOUSE, true)
        } else {
            layout?.visibility = View.GONE
            mode(MODE_HIDE, true)
        }
    }

    override fun destroy() {
        Logger2.log(TAG,"destroy")
        // focusLoss runs first, so the keyboard handler lifts any touch held by a long-press drag
        // before teardown.
        keyboardHandler?.focusLoss()
        mouseHandler?.focusLoss()
        // 清理状态
        keyboardHandler?.destroy()
        mouseHandler?.destroy()
        keyboardHandler = null
        mouseHandler = null
        activeHandler = null
        currentMode = MODE_HIDE
        container.removeView(layout)
        layout = null
        // Clearing the flag lets a later ctl(22) rebuild the layers and handlers.
        initialized = false
        EventBus.global.unregister(this)
    }


    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Returns true in every case, so keys are reported as consumed even when no handler is
        // active or the handler declines them.
        if (activeHandler != null) {
            activeHandler!!.dispatchKeyEvent(event)
        }
        return true
    }

    override fun focusLoss() {
        Logger2.log(TAG,"focusLoss")
        mouseHandler?.focusLoss()
        keyboardHandler?.focusLoss()
    }
    

    /**
     * 模式变化
     *
     * 无论用户主动还是系统自动都会下达 mode() 事件
     * 
     * @param mode   模式
     * @param byUser    是否为用户主动行为
     */
    override fun mode(mode: Int, byUser: Boolean) {
        Logger2.logAll(TAG, "ctlMode", mode)
        // Guard: skip if not yet initialized
        if (!initialized) return
        // 模式未变化
        if(currentMode == mode) {
            return
        }
        // Only MODE_SCENE_KEYBOARD (1) uses the keyboard layer and handler; every other visible
        // mode uses the mouse ones.
        val mouse = mode != 1
        currentMode = mode
        notifyMode(mode, byUser)
        // Hiding only sends focusLoss to the active handler; ctl() sets the layout's visibility.
        if (currentMode == MODE_HIDE) {
            this.activeHandler?.focusLoss()
        } else {
            //切换界面
            keyboardLayer?.visibility = if (mouse) View.INVISIBLE else View.VISIBLE
            mouseLayer?.visibility = if (mouse) View.VISIBLE else View.INVISIBLE

            //改变事件接管
            val handler = if (mouse) mouseHandler else keyboardHandler

            // When the handler changes, the old one gets focusLoss before the new one takes keys.
            if (handler != activeHandler) {
                activeHandler?.focusLoss()
                activeHandler = handler
            }
            handler?.mode(mode, byUser)
        }
    }

    fun notifyMode(mode: Int, byUser: Boolean) {
        // Keeps the mode in the low bits, sets bit 4 when the scene matched and bit 5 for user
        // actions. For example, mode 2, matched, by user gives 2 or 16 or 32 = 50.
        val ext = (if (sceneMismatch) 0 else 1 shl 4) or (if (byUser) 1 shl 5 else 0)
        MobileInputHandlerImpl.getDelegate(layout)?.onNoticeEvent(3, mode or ext)
    }

    @EventSubscribe("on_toggle")
    fun on(toggle: RsDragV3ToggleEvent) {
        Logger2.logAll(TAG, "on_toggle", activeHandler, toggle, currentMode)
        // Toggles are ignored while hidden.
        if (currentMode == MODE_HIDE) return
        mode(resolveMode(), true)
    }

    @EventSubscribe("loading")
    fun on(event: LoadingGate.LoadingEvent) {
        // 已关闭阻塞就开始辅助
        if (event.loading.not()) {
            // When loading ends, the target is sent again.
            startAssistance()
        }
    }

    @EventSubscribe("on_assist")
    fun on(assist: AssetCommand) {
        Logger2.logAll(TAG, "assist", assist.scene(), assist.keys(), assist.type())
        // Only the keyboard handler gets scene commands; matches come back through
        // sceneMatchListener.
        keyboardHandler?.on(assist)

    }

    override fun onConfigurationChanged(newOrientation: Int) {
        keyboardHandler?.onConfigurationChanged(newOrientation)
        mouseHandler?.onConfigurationChanged(newOrientation)
    }
}
