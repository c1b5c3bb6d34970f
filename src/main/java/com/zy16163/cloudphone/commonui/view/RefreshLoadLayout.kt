/*
 * Implements pull-to-refresh and pull-to-load by taking part in nested scrolling as both a parent
 * and a child. When the content child cannot scroll any further, the layout moves its own scrollY
 * instead. A negative scrollY reveals a header and a positive one reveals a footer, both of which
 * sit just outside its bounds. onNestedPreScrollCompat hands each step to the outer parent first,
 * then to the header or footer. onStopNestedScrollCompat asks the listeners whether to start, and
 * finishRefresh or finishLoad bring scrollY back to 0, either by animating or at once.
 */
package com.zy16163.cloudphone.commonui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.common.NestedParentHelper
import com.zy16163.cloudphone.common.NestedScrollChild
import com.zy16163.cloudphone.common.NestedScrollHelper
import com.zy16163.cloudphone.common.NestedScrollParent

class RefreshLoadLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs), NestedScrollParent, NestedScrollChild,
    ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
    private val logTag: String = RefreshLoadLayout::class.java.getSimpleName()
    private var refreshView: View? = null

    /**
     * Removes the old header and inserts the new one first, at full width and wrapped height.
     * refreshHeight is reset to 0 so the next onLayout measures the new view. The header is
     * INVISIBLE rather than GONE, so it is still laid out and still counts in hasRefreshView.
     */
    fun setRefreshView(refreshView: View?) {
        if (this.refreshView != null) {
            removeView(this.refreshView)
        }
        this.refreshView = refreshView
        this.refreshHeight = 0
        if (refreshView != null) {
            addView(refreshView, 0, LinearLayout.LayoutParams(-1, -2))
            refreshView.visibility = View.INVISIBLE
        }
    }

    private var loadView: View? = null

    /**
     * Does the same for the footer, which is appended as the last child.
     */
    fun setLoadView(loadView: View?) {
        if (this.loadView != null) {
            removeView(this.loadView)
        }
        this.loadView = loadView
        this.loadHeight = 0
        if (loadView != null) {
            addView(loadView, LinearLayout.LayoutParams(-1, -2))
            loadView.visibility = View.INVISIBLE
        }
    }

    /**
     * A value of 0 means the header is not measured yet. Once measured, it bounds scrollY to
     * [-refreshHeight, 0] while the header is pulled.
     */
    private var refreshHeight = 0
    /**
     * Bounds scrollY to [0, loadHeight]. While it is still 0, scrollLoad moves nothing.
     */
    private var loadHeight = 0
    /** Id of the child that scrolls between the refresh and load views; set it before the first layout. */
    var contentViewId = 0
    /**
     * Looked up once from contentViewId. While it is null, the pre-scroll and stop handlers do no
     * pulling of their own.
     */
    private var contentView: View? = null
    private var animStartScrollY = 0
    /**
     * Holds the vertical remainder of the latest pre-scroll after the outer parent took its share.
     * onStopNestedScrollCompat reads its sign to tell which edge was pulled.
     */
    private var lastNestedDy = 0
    /**
     * Taken from the listener's answer when a pull is released, and cleared by finishRefresh.
     * While this flag or loading is true, a release asks no listener.
     */
    private var refreshing = false
    private var loading = false
    private var refreshLoadListener: RefreshLoadListener? = null
    private var refreshLoadFullyListener: RefreshLoadFullyListener? = null
    /**
     * Runs from 1 to 0, and each update scales the starting scrollY by the current value, so a
     * completed run leaves scrollY at 0.
     */
    private val scrollAnimator: ValueAnimator = ValueAnimator.ofFloat(1f, 0f).also { it.addUpdateListener(this); it.addListener(this) }
    private val nestedHelper = NestedParentHelper(this)
    private val nestedScrollingHelper = NestedScrollHelper(this)
    /**
     * When true, a pre-scroll of any type, not just type 0, can pull the footer once the content
     * is at its bottom.
     */
    var autoLoadMore = false

    /**
     * The returned Boolean becomes the refreshing or loading flag. True means work has begun, so
     * the matching finish call must follow to release the pull.
     */
    interface RefreshLoadListener {
        fun canLoadMore(): Boolean

        fun canRefresh(): Boolean
    }

    /**
     * Used instead of RefreshLoadListener only when the header or footer is pulled out to exactly
     * its full height.
     */
    interface RefreshLoadFullyListener {
        fun canLoadMore(): Boolean

        fun canRefresh(): Boolean
    }

    fun setRefreshLoadListener(listener: RefreshLoadListener) {
        refreshLoadListener = listener
    }

    fun setRefreshLoadFullyListener(listener: RefreshLoadFullyListener) {
        refreshLoadFullyListener = listener
    }

    /**
     * Clears loading. If the footer is still pulled, success animates it back without restarting a
     * running animation. Failure ends the animator at once, whose final value 0 sets scrollY to 0,
     * and then scrolls the content by loadHeight.
     */
    fun finishLoad(success: Boolean) {
        Logger2.info(logTag, "onLoadEnd " + success)
        loading = false
        if (isLoadPulled) {
            if (success) {
                if (!scrollAnimator.isStarted()) {
                    scrollAnimator.start()
                }
                return
            }
            scrollAnimator.end()
            contentView?.scrollBy(0, loadHeight)
        }
    }

    /**
     * Mirrors finishLoad for the header, except that on failure the content is scrolled by
     * -refreshHeight.
     */
    fun finishRefresh(success: Boolean) {
        Logger2.info(logTag, "onRefreshEnd " + success)
        refreshing = false
        if (isRefreshPulled) {
            if (success) {
                if (!scrollAnimator.isStarted()) {
                    scrollAnimator.start()
                }
                return
            }
            scrollAnimator.end()
            contentView?.scrollBy(0, -refreshHeight)
        }
    }

    private val hasLoadView: Boolean
        get() = loadView != null && loadView!!.getVisibility() != GONE

    private fun hasRefreshView(): Boolean {
        return refreshView != null && refreshView!!.getVisibility() != GONE
    }

    /**
     * True only when scrollY equals loadHeight exactly.
     */
    private val isLoadFullyShown: Boolean
        get() = isLoadPulled && getScrollY() == loadHeight
    private val isLoadPulled: Boolean
        get() = hasLoadView && getScrollY() > 0

    /**
     * Moves scrollY by dy, clamped to [0, loadHeight], and returns the amount actually applied.
     * Example: scrollY 40, loadHeight 60 and dy 50 give finalY 90, so dy becomes 20 and scrollY
     * ends at 60. From 40, a dy of -70 becomes -40 and scrollY ends at 0.
     */
    private fun scrollLoad(dy: Int): Int {
        val offset: Int
        var dy = dy
        if (!hasLoadView) {
            return 0
        }
        val finalY = getScrollY() + dy
        if (finalY < 0) {
            dy = -getScrollY()
        } else if (finalY > loadHeight) {
            dy = loadHeight - getScrollY()
        }
        offset = dy
        if (offset != 0) {
            loadView?.setVisibility(VISIBLE)
            scrollBy(0, offset)
        }
        return offset
    }

    private val isRefreshFullyShown: Boolean
        get() = isRefreshPulled && getScrollY() == -refreshHeight
    private val isRefreshPulled: Boolean
        get() = hasRefreshView() && getScrollY() < 0

    /**
     * Header counterpart, which keeps scrollY in [-refreshHeight, 0]. Example: scrollY -30,
     * refreshHeight 100 and dy -90 give finalY -120, so dy becomes -70 and scrollY stops at -100.
     * From -30, a dy of 50 becomes 30 and scrollY returns to 0.
     */
    private fun scrollRefresh(dy: Int): Int {
        val offset: Int
        var dy = dy
        if (!hasRefreshView()) {
            return 0
        }
        val finalY = getScrollY() + dy
        if (finalY > 0) {
            dy = -getScrollY()
        } else if (finalY < -refreshHeight) {
            dy = -(getScrollY() + refreshHeight)
        }
        offset = dy
        if (offset != 0) {
            refreshView?.setVisibility(VISIBLE)
            scrollBy(0, offset)
        }
        return offset
    }

    public override fun onStartNestedScroll(
        child: View,
        target: View,
        nestedScrollAxes: Int
    ): Boolean {
        return onStartNestedScrollCompat(child, target, nestedScrollAxes, 0)
    }

    /**
     * Opens a matching nested scroll toward this layout's own parent, with the same axes and type,
     * so pre-scroll steps can be passed outward. Only the vertical axis is accepted.
     */
    public override fun onStartNestedScrollCompat(
        child: View,
        target: View,
        nestedScrollAxes: Int,
        type: Int
    ): Boolean {
        Logger2.info(logTag, "onStartNestedScroll $nestedScrollAxes")
        startNestedScrollType(nestedScrollAxes, type)
        return (nestedScrollAxes and View.SCROLL_AXIS_VERTICAL) != 0
    }

    public override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        onNestedPreScrollCompat(target, dx, dy, consumed, 0)
    }

    /**
     * The outer parent pre-scrolls first. A negative remainder, while the content is at its top
     * and type is 0, goes to the parent as unconsumed scroll and whatever is left pulls the
     * header. Otherwise a negative remainder pushes a pulled footer back. A positive remainder,
     * when the content is at its bottom, pulls the footer the same way. Otherwise it pushes a
     * pulled header back. Everything moved here is added to consumed[1], so the content scrolls
     * only the rest.
     */
    public override fun onNestedPreScrollCompat(
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        var scrolled: Int
        var nestedScrolled: Int
        preScrollToParent(dx, dy, consumed, null, type)
        var unConsumedY = dy - consumed[1]
        if (MainThreadDispatcher.appComponent().isDebug()) {
            Logger2.debug(
                logTag,
                "onNestedPreScroll, parentConsumed:" + consumed[1] + ", unConsumedY:" + unConsumedY
            )
        }
        lastNestedDy = unConsumedY
        if (contentView != null) {
            if (unConsumedY < 0) {
                // 内容已到顶部时，先交给外层，剩余部分用于拉出刷新视图
                if (type == 0 && !contentView!!.canScrollVertically(-1)) {
                    val nestedConsumed = IntArray(2)
                    dispatchScrollToParent(0, 0, dx, unConsumedY, null, type, nestedConsumed)
                    // Example: unConsumedY is -50 and the parent takes -10, so scrollRefresh gets
                    // -40. If the header has only 25 left, scrollRefresh returns -25 and
                    // consumed[1] grows by -35. The content then scrolls -15.
                    nestedScrolled = nestedConsumed[1] + scrollRefresh(unConsumedY - nestedConsumed[1])
                    consumed[1] = consumed[1] + nestedScrolled
                    if (MainThreadDispatcher.appComponent().isDebug()) {
                        Logger2.debug(logTag, "scroll refresh, consumed " + consumed[1])
                    }
                } else if (isLoadPulled) {
                    scrolled = scrollLoad(unConsumedY)
                    consumed[1] = consumed[1] + scrolled
                    if (MainThreadDispatcher.appComponent().isDebug()) {
                        Logger2.debug(logTag, "scroll load back, consumed " + consumed[1])
                    }
                }
            }
            if (unConsumedY > 0) {
                // 内容已到底部时，先交给外层，剩余部分用于拉出加载视图
                if (type == 0 || this.autoLoadMore) {
                    if (!contentView!!.canScrollVertically(1)) {
                        val nestedConsumed = IntArray(2)
                        dispatchScrollToParent(0, 0, dx, unConsumedY, null, type, nestedConsumed)
                        nestedScrolled = nestedConsumed[1] + scrollLoad(unConsumedY - nestedConsumed[1])
                        consumed[1] = consumed[1] + nestedScrolled
                        if (MainThreadDispatcher.appComponent().isDebug()) {
                            Logger2.debug(logTag, "scroll load, consumed " + consumed[1])
                        }
                        // Returns early, so a pulled header is not also pushed back in the same
                        // step.
                        return
                    }
                }
                if (isRefreshPulled) {
                    scrolled = scrollRefresh(unConsumedY)
                    consumed[1] = consumed[1] + scrolled
                    if (MainThreadDispatcher.appComponent().isDebug()) {
                        Logger2.debug(logTag, "scroll refresh back, consumed " + consumed[1])
                    }
                }
            }
        }
    }

    public override fun onStopNestedScroll(child: View) {
        onStopNestedScrollCompat(child, 0)
    }

    /**
     * On release, unless work is already running, a pulled header or footer asks
     * RefreshLoadFullyListener if it is fully shown and that listener is set. Otherwise it asks
     * RefreshLoadListener. A false answer, or no listener at all, snaps the view back through the
     * finish method.
     */
    public override fun onStopNestedScrollCompat(child: View, type: Int) {
        stopNestedScrollType(type)
        nestedHelper.onStopNestedScroll(child, type)
        Logger2.info(
            logTag,
            "onStopNestedScroll, lastDy " + lastNestedDy + ", type " + type + ", isRefreshing " + refreshing + ", isLoading " + loading + ", target " + child
        )
        if (contentView != null) {
            if (!(refreshing || loading)) {
                if (isRefreshPulled) {
                    // Example: with refreshHeight 100, a release at scrollY -100 with a fully
                    // listener set asks that listener. A release at -60 asks RefreshLoadListener
                    // instead.
                    refreshing =
                        if (isRefreshFullyShown && refreshLoadFullyListener != null) refreshLoadFullyListener!!.canRefresh() else refreshLoadListener != null && refreshLoadListener!!.canRefresh()
                    if (!refreshing) {
                        finishRefresh(false)
                    }
                }
                if (isLoadPulled) {
                    loading =
                        if (isLoadFullyShown && refreshLoadFullyListener != null) refreshLoadFullyListener!!.canLoadMore() else refreshLoadListener != null && refreshLoadListener!!.canLoadMore()
                    if (!loading) {
                        finishLoad(false)
                    }
                }
            }
            // 未设置刷新/加载视图时，滑到边界也触发回调
            if (!(refreshing || loading)) {
                // The edge is judged from the sign of lastNestedDy together with the content's own
                // scroll limit. Only the listener is asked here, and nothing is scrolled.
                if (refreshView == null && lastNestedDy < 0 && !contentView!!.canScrollVertically(
                        -1
                    )
                ) {
                    refreshing = refreshLoadListener != null && refreshLoadListener!!.canRefresh()
                }
                if (loadView == null && lastNestedDy > 0 && !contentView!!.canScrollVertically(1)) {
                    loading = refreshLoadListener != null && refreshLoadListener!!.canLoadMore()
                }
            }
        }
        // Reset so the next gesture does not start with a stale direction.
        lastNestedDy = 0
    }

    override fun onLayout(
        changed: Boolean,
        l: Int,
        t: Int,
        r: Int,
        b: Int
    ) {
        var params: LayoutParams
        super.onLayout(changed, l, t, r, b)
        // The id must resolve to a descendant, because the lookup is unwrapped with !!. A wrapped
        // height with weight 1 lets the content take the leftover space.
        if (this.contentViewId > 0 && contentView == null) {
            contentView = findViewById(this.contentViewId)
            params = contentView!!.getLayoutParams() as LayoutParams
            params.height = -2
            params.weight = 1f
            contentView!!.setLayoutParams(params)
        }
        // The header is measured once from its laid-out height. A negative top margin of that size
        // moves it above the top edge, so only a negative scrollY shows it.
        if (refreshHeight == 0 && hasRefreshView()) {
            refreshHeight = refreshView!!.getHeight()
            Logger2.debug(logTag, "onLayout refreshHeight " + refreshHeight)
            params = refreshView!!.getLayoutParams() as LayoutParams
            params.topMargin = -refreshHeight
            refreshView!!.setLayoutParams(params)
        }
        // The footer gets the same treatment with a negative bottom margin, so only a positive
        // scrollY shows it.
        if (loadHeight == 0 && hasLoadView) {
            loadHeight = loadView!!.getHeight()
            Logger2.debug(logTag, "onLayout loadHeight " + loadHeight)
            val params2 = loadView!!.getLayoutParams() as LayoutParams
            params2.bottomMargin = -loadHeight
            loadView!!.setLayoutParams(params2)
        }
    }

    /**
     * Also called when the animator is cancelled. Both views are hidden with INVISIBLE, not GONE,
     * so they still count for the next pull.
     */
    public override fun onAnimationEnd(animation: Animator) {
        Logger2.info(logTag, "onAnimationEnd")
        if (hasRefreshView()) {
            refreshView!!.setVisibility(INVISIBLE)
        }
        if (hasLoadView) {
            loadView!!.setVisibility(INVISIBLE)
        }
    }

    public override fun onAnimationStart(animation: Animator) {
        if (animation == scrollAnimator) {
            this.animStartScrollY = getScrollY()
        }
    }

    /**
     * Example: with a starting scrollY of -120, a value of 0.5 scrolls to -60 and a value of 0
     * scrolls to 0. A value of 1 would only restate the start position, so it is skipped.
     */
    public override fun onAnimationUpdate(animation: ValueAnimator) {
        if (animation == scrollAnimator) {
            val ratio = (animation.getAnimatedValue() as Float).toFloat()
            if (ratio != 1.0f) {
                scrollTo(0, (this.animStartScrollY.toFloat() * ratio).toInt())
            }
        }
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    /**
     * Cancelling stops the return animation once the view leaves the window. The end callback then
     * hides the header and footer.
     */
    protected override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        scrollAnimator.cancel()
    }

    public override fun onNestedScrollAccepted(
        child: View,
        target: View,
        axes: Int
    ) {
        onNestedScrollAcceptedCompat(child, target, axes, 0)
    }

    public override fun onNestedScrollAcceptedCompat(
        child: View,
        target: View,
        axes: Int,
        type: Int
    ) {
        nestedHelper.onNestedScrollAccepted(child, target, axes, type)
    }

    override fun onNestedScroll(
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int
    ) {
        onNestedScrollCompat(
            target,
            dxConsumed,
            dyConsumed,
            dxUnconsumed,
            dyUnconsumed,
            0
        )
    }

    /**
     * The child's leftover post-scroll goes unchanged to this layout's own parent. Pulling happens
     * only in the pre-scroll step.
     */
    override fun onNestedScrollCompat(
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int
    ) {
        dispatchNestedScrollType(
            dxConsumed, dyConsumed,
            dxUnconsumed, dyUnconsumed,
            null,
            type
        )
    }

    override fun onNestedScrollCompat(
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int,
        consumed: IntArray
    ) {
        dispatchScrollToParent(
            dxConsumed, dyConsumed,
            dxUnconsumed, dyUnconsumed,
            null,
            type,
            consumed
        )
    }

    /**
     * Flings never pull the header or footer; they go straight to the parent.
     */
    override fun onNestedPreFling(
        target: View,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        return dispatchNestedPreFling(velocityX, velocityY)
    }

    override fun onNestedFling(
        target: View, velocityX: Float, velocityY: Float,
        consumed: Boolean
    ): Boolean {
        return dispatchNestedFling(velocityX, velocityY, consumed)
    }

    override fun startNestedScroll(axes: Int): Boolean {
        return startNestedScrollType(axes, 0)
    }

    /**
     * The untyped overrides nearby pass type 0 to these typed versions. The nested-parent handlers
     * call the typed versions with the child's own type.
     */
    fun startNestedScrollType(axes: Int, type: Int): Boolean {
        return nestedScrollingHelper.startNestedScroll(axes, type)
    }

    override fun stopNestedScroll() {
        stopNestedScrollType(0)
    }

    fun stopNestedScrollType(type: Int) {
        nestedScrollingHelper.stopNestedScroll(type)
    }

    override fun hasNestedScrollingParent(): Boolean {
        return hasNestedScrollingParentType(0)
    }

    fun hasNestedScrollingParentType(type: Int): Boolean {
        return nestedScrollingHelper.hasNestedScrollingParent(type)
    }

    override fun dispatchNestedScroll(
        dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int,
        dyUnconsumed: Int, offsetInWindow: IntArray?
    ): Boolean {
        return dispatchNestedScrollType(
            dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, 0
        )
    }

    fun dispatchNestedScrollType(
        dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int,
        dyUnconsumed: Int, offsetInWindow: IntArray?, type: Int
    ): Boolean {
        return nestedScrollingHelper.dispatchNestedScroll(
            dxConsumed,
            dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type
        )
    }

    override fun dispatchNestedPreScroll(
        dx: Int,
        dy: Int,
        consumed: IntArray?,
        offsetInWindow: IntArray?
    ): Boolean {
        return preScrollToParent(dx, dy, consumed, offsetInWindow, 0)
    }

    fun preScrollToParent(
        dx: Int,
        dy: Int,
        consumed: IntArray?,
        offsetInWindow: IntArray?,
        type: Int
    ): Boolean {
        return nestedScrollingHelper.dispatchNestedPreScroll(
            dx,
            dy,
            consumed,
            offsetInWindow,
            type
        )
    }

    /**
     * Offers a remainder to the outer parent as unconsumed scroll. The parent's share comes back
     * in consumed, and onNestedPreScrollCompat subtracts it before pulling the header or footer.
     */
    fun dispatchScrollToParent(
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        offsetInWindow: IntArray?,
        type: Int,
        consumed: IntArray
    ) {
        nestedScrollingHelper.dispatchNestedScrollToParent(
            dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow,
            type,
            consumed
        )
    }

    override fun dispatchNestedFling(
        velocityX: Float, velocityY: Float,
        consumed: Boolean
    ): Boolean {
        return nestedScrollingHelper.dispatchNestedFling(velocityX, velocityY, consumed)
    }

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean {
        return nestedScrollingHelper.dispatchNestedPreFling(velocityX, velocityY)
    }

    /**
     * Falls back to the content view, so an outer scroller sees this layout as scrollable while
     * its content still can scroll.
     */
    override fun canScrollVertically(direction: Int): Boolean {
        val result = super.canScrollVertically(direction)
        if (!result) {
            return contentView != null && contentView!!.canScrollVertically(direction)
        }
        return result
    }
}
