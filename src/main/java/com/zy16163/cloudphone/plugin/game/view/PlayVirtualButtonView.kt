/*
 * Holds the on-screen virtual keys over the streamed video, in a bottom bar for portrait and an
 * end-side column for landscape. Each layout binding is inflated lazily, at most once, after the
 * view is posted and attached. Size changes set the port flag, and an EventBus
 * VirtualKeySwitchEvent flips showing. Both paths go through refresh, which updates visibility and
 * reapplies orientation and margins. Key presses reach the stream through gamingView's
 * IMobileInputHandler, while the prev and next buttons only invoke the supplied callbacks.
 */
package com.zy16163.cloudphone.plugin.game.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.quavino.gaming.api.IGamingView
import com.quavino.gaming.api.handler.IMobileInputHandler
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.MathUtil
import com.zy16163.cloudphone.core.SharedPrefs
import org.greenrobot.eventbus.Subscribe
import com.zy16163.cloudphone.core.VirtualKeyLandBinding
import com.zy16163.cloudphone.core.VirtualKeyPortBinding
import com.zy16163.cloudphone.core.VirtualKeySwitchEvent
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.core.setOnClickFastListener

//用于显示虚拟键盘的容器View
class PlayVirtualButtonView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs),
    View.OnLayoutChangeListener {

    /**
     * Source of the input handler that the key listeners use; while it is null, presses send
     * nothing.
     */
    var gamingView: IGamingView? = null
    /**
     * Both bindings stay null until initInnerView inflates them. After an orientation flip both
     * can exist, and applyOrientation hides the one that does not match.
     */
    var portView: VirtualKeyPortBinding? = null
    var landView: VirtualKeyLandBinding? = null
    var onPrevDevice: (() -> Unit)? = null
    var onNextDevice: (() -> Unit)? = null

    /**
     * Set by onLayoutChange to height > width, so a square size counts as landscape.
     */
    var port = true

    /**
     * Starts from the "app_switch" preference in init and later changes only through
     * VirtualKeySwitchEvent.
     */
    var showing = true

    /**
     * Used as the video's height/width in portrait and width/height in landscape, about 1.778.
     */
    var videoRatio = 16 * 1.0 / 9

    //视频画面外剩余空间的一半，再减去40dp，最小为0
    private fun calculateMargin(port: Boolean): Int {
        return if (port) {
            // Example: with width 1080 and height 2400, 2400 − 1080×1.778 = 480, and half is 240.
            // If 40dp is 110px, the margin is 130. Before the first layout, width and height are
            // 0, so the margin clamps to 0.
            val realDisplayHeight = height - width * videoRatio
            val videoHeight = realDisplayHeight / 2
            MathUtil.atLeast(videoHeight.toInt() - 40.intDpToPx(), 0)
        } else {
            val realDisplayWidth = width - height * videoRatio
            val videoWidth = realDisplayWidth / 2
            MathUtil.atLeast(videoWidth.toInt() - 40.intDpToPx(), 0)
        }
    }

    private fun init() {
        // Registers before refresh so that the first real size triggers onLayoutChange and
        // recomputes orientation.
        addOnLayoutChangeListener(this)
        showing = SharedPrefs.app.getPrefs("play_setting").getBoolean("app_switch", true)
        refresh()
    }

    private fun applyOrientation() {
        // Toggles both bindings, so only the container matching the current orientation stays
        // visible.
        portView?.container?.visibility = if (port) View.VISIBLE else View.GONE
        landView?.container?.visibility = if (port) View.GONE else View.VISIBLE

        val margin = calculateMargin(port)
        Logger2.logFields("PlayVirtualKeyCodeView", "innerApplyOriChange", showing, "isPort", port, "margin", margin)
        if (port) {
            val viewToMove = portView
            val lp = viewToMove?.container?.layoutParams
            // Only FrameLayout params are adjusted. Setting them back on the container requests a
            // new layout with the margin.
            if (lp is LayoutParams) {
                lp.bottomMargin = margin
                viewToMove?.container?.layoutParams = lp
            }
        } else {
            val viewToMove = landView
            val lp = viewToMove?.container?.layoutParams
            if (lp is LayoutParams) {
                lp.marginEnd = margin
                viewToMove?.container?.layoutParams = lp
            }
        }
    }

    private fun initInnerView() {
        // Returns early when the binding for the current orientation exists, so repeated refreshes
        // never add a second copy.
        if (port) {
            if (portView != null) {
                return
            }
        } else {
            if (landView != null) {
                return
            }
        }
        if (port) {
            val view = VirtualKeyPortBinding.inflate(LayoutInflater.from(context)).also {
                portView = it
            }
            // Full width, wrapped height, pinned to the bottom, lifted by the portrait margin.
            val lp = LayoutParams(-1, -2, Gravity.BOTTOM).also {
                it.bottomMargin = calculateMargin(true)
            }
            addView(view.root, lp)

            view.playVirtualKeySwitch.setOnClickFastListener(switchClickListener)
            view.playVirtualKeyHome.setOnClickFastListener(homeClickListener)
            view.playVirtualKeyBack.setOnClickFastListener(backClickListener)
            view.playVirtualKeyPrev.setOnClickFastListener { onPrevDevice?.invoke() }
            view.playVirtualKeyNext.setOnClickFastListener { onNextDevice?.invoke() }
        } else {
            val view = VirtualKeyLandBinding.inflate(LayoutInflater.from(context)).also {
                landView = it
            }
            // Wrapped width, full height, pinned to the end edge, inset by the landscape margin.
            val lp = LayoutParams(-2, -1, Gravity.END).also {
                it.marginEnd = calculateMargin(false)
            }
            addView(view.root, lp)

            view.playVirtualKeySwitch.setOnClickFastListener(switchClickListener)
            view.playVirtualKeyHome.setOnClickFastListener(homeClickListener)
            view.playVirtualKeyBack.setOnClickFastListener(backClickListener)
            view.playVirtualKeyPrev.setOnClickFastListener { onPrevDevice?.invoke() }
            view.playVirtualKeyNext.setOnClickFastListener { onNextDevice?.invoke() }
        }
    }

    private fun refresh() {
        // Hides the whole container when switched off, and skips layout work until it is shown
        // again.
        visibility = if (showing) {
            View.VISIBLE
        } else {
            View.GONE
        }
        if (!showing) {
            return
        }
        // Adjusts any existing binding at once, then defers inflation to a posted task so it runs
        // after the current layout pass and sees real sizes.
        applyOrientation()
        post {
            postInit()
        }
    }

    private fun postInit() {
        // The posted task can run after detach; skipping there avoids inflating into a view that
        // has left the window.
        if (!isAttachedToWindow) {
            return
        }
        initInnerView()
        // Reapplies orientation because the binding may have been created just now and was not
        // covered by the earlier call.
        applyOrientation()
    }

    //控制上一个或者下一个按钮
    fun updateButtonStates(hasPrevious: Boolean, hasNext: Boolean) {
        // Unavailable directions are dimmed to half alpha and disabled. The state is written only
        // to bindings that already exist.
        val prev = if (hasPrevious) 1.0f else 0.5f
        val next = if (hasNext) 1.0f else 0.5f
        portView?.let {
            it.playVirtualKeyPrev.alpha = prev
            it.playVirtualKeyPrev.isEnabled = hasPrevious

            it.playVirtualKeyNext.alpha = next
            it.playVirtualKeyNext.isEnabled = hasNext
        }
        landView?.let {
            it.playVirtualKeyPrev.alpha = prev
            it.playVirtualKeyPrev.isEnabled = hasPrevious

            it.playVirtualKeyNext.alpha = next
            it.playVirtualKeyNext.isEnabled = hasNext
        }
    }

    @Subscribe
    fun on(event: VirtualKeySwitchEvent) {
        Logger2.logEvent("PlayVirtualKeyCodeView", "event $event")
        // Ignores events that match the current state, so refresh runs only on a real change.
        if (showing == event.isEnabled()) {
            return
        }
        this.showing = event.isEnabled()
        refresh()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Events are received only between attach and detach.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        Logger2.logFields("PlayVirtualKeyCodeView", "onLayoutChange", right - left, bottom - top, oldRight - oldLeft, oldBottom - oldTop)
        // Reacts only to size changes; a pure move with the same width and height leaves
        // orientation alone.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            port = bottom - top > right - left
            refresh()
        }
    }

    private val switchClickListener = View.OnClickListener { view ->
        sendSwitchKeyEvent(view)
    }

    private val backClickListener = View.OnClickListener { view ->
        sendBackKeyEvent(view)
    }

    private val homeClickListener = View.OnClickListener { view ->
        sendHomeKeyEvent(view)
    }

    /**
     * Placed after the listener properties, so they are already assigned when init runs and later
     * wires them up.
     */
    init {
        init()
    }

    private fun sendSwitchKeyEvent(view: View) {
        // Sends key code 7 only when gamingView is set and its input is an IMobileInputHandler.
        val input = gamingView?.input as? IMobileInputHandler
        input?.sendKeyEvent(7)
    }

    private fun sendBackKeyEvent(view: View) {
        val input = gamingView?.input as? IMobileInputHandler
        // Same path as the switch key, with code 5.
        input?.sendKeyEvent(5)
    }

    private fun sendHomeKeyEvent(view: View) {
        val input = gamingView?.input as? IMobileInputHandler
        // Same path as the switch key, with code 6.
        input?.sendKeyEvent(6)
    }
}
