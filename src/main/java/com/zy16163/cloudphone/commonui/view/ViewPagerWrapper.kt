/*
 * Wraps a ViewPager and an optional PagerPointView indicator in a rounded frame, and adds a timed
 * auto-advance. When attached to a window, it binds to its first child if that is a ViewPager and
 * to its second child if that is an indicator, then listens for adapter and page changes. Each
 * page selection updates the indicator, reposts the advance runnable on the main handler when
 * autoSwitch is on, and reports both the pager position and the data position, which differ for an
 * InfiniteAdapter. Detaching cancels the pending advance and drops the listeners.
 */
package com.zy16163.cloudphone.commonui.view

import android.content.Context
import android.os.Message
import android.util.AttributeSet
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zy16163.cloudphone.core.InfiniteAdapter
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.MainThreadDispatcher

class ViewPagerWrapper(context: Context, attr: AttributeSet?, defStyleAttr: Int) :
    RoundCornerFrameLayout(context, attr, defStyleAttr), ViewPager.OnPageChangeListener, ViewPager.OnAdapterChangeListener {
    private val tag: String = "ViewPagerWrapper"
    private var autoSwitch = false
    private var pointView: PagerPointView? = null
    private var viewPager: ViewPager? = null
    var pageSelectedListener: PageSelectedListener? = null
    private var showPagePoint = true
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private val defaultInterval = 3000L
    private var switchInterval = defaultInterval
    private val switchRunnable: Runnable = Runnable {
        switchToNext()
    }
    private fun unregisterListeners() {
        viewPager?.apply {
            removeOnAdapterChangeListener(this@ViewPagerWrapper)
            removeOnPageChangeListener(this@ViewPagerWrapper)
        }
    }
    /**
     * This resets the indicator to its first point, and the real selection then arrives through
     * onPageSelected.
     */
    private fun updatePointView() {
        Logger2.info(tag, "point count: " + pageCount)
        pointView?.let { pointView ->
            if (showPagePoint) {
                pointView.setPointCount(pageCount)
                pointView.selectPoint(0)
            } else {
                pointView.visibility = GONE
            }
        }
    }
    private fun switchToNext() {
        viewPager?.adapter?.let { adapter ->
            val nextPosition = (viewPager?.currentItem ?: -1) + 1
            Logger2.debug(tag, "switch to next $nextPosition, pageCount:$pageCount")
            // Past the last page this wraps to page 0, so item 4 of 5 goes to 0, while an
            // InfiniteAdapter is always moved forward by one.
            if (adapter !is InfiniteAdapter && nextPosition >= pageCount) {
                viewPager?.setCurrentItem(0, true)
            } else {
                viewPager?.setCurrentItem(nextPosition, true)
            }
        }
    }

    override fun onAdapterChanged(viewPager: ViewPager, oldAdapter: PagerAdapter?, newAdapter: PagerAdapter?) {
        Logger2.info(tag, "adapter changed $newAdapter")
        pointView?.clearPoints()
        updatePointView()
        // This reapplies autoSwitch so the scheduling matches the new page count.
        setAutoSwitch(autoSwitch)
        if (pageCount > 0) {
            onPageSelected(0)
        }
    }
    /**
     * Counts data items using getRealCount for an InfiniteAdapter and getCount otherwise, and
     * gives 0 when there is no pager or no adapter.
     */
    val pageCount: Int
        get() {
            return viewPager?.let {
                val adapter = it.adapter
                if (adapter != null) {
                    if (adapter is InfiniteAdapter) {
                        adapter.getRealCount()
                    } else adapter.getCount()
                } else 0
            } ?: 0
        }
    fun attachViewPager(viewPager: ViewPager, pointView: PagerPointView?) {
        // Detaches from the previous pager first so it stops calling back into this wrapper.
        unregisterListeners()
        this.viewPager = viewPager
        if (null != pointView) {
            this.pointView = pointView
        } else {
            this.pointView = null
        }
        // also remove from the new pager so its listeners are never added twice
        unregisterListeners()
        // 添加两个监听
        viewPager.addOnAdapterChangeListener(this)
        viewPager.addOnPageChangeListener(this)
        // 重置View状态，会在 onPageSelected 等回调中修改View状态 @see updatePointView
        this.pointView?.clearPoints()
        updatePointView()
        setAutoSwitch(autoSwitch)

        // Selects page 0 directly so the indicator, timer and listener are in step at once,
        // without waiting for a pager callback.
        if (pageCount > 0) {
            onPageSelected(0)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // This relies on child order: index 0 must be the ViewPager and index 1 an optional
        // indicator.
        val child = getChildAt(0)
        if (child is ViewPager) {
            Logger2.info(tag, "onAttachedToWindow")
            val child2 = getChildAt(1)
            // 可以无指示器
            val pagePointView = when (child2) {
                is PagerPointView -> child2
                else -> null
            }
            attachViewPager(child, pagePointView)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removing the pending advance stops the main handler from calling into a detached view.
        MainThreadDispatcher.getMainHandler().removeCallbacks(switchRunnable)
        unregisterListeners()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        viewPager?.adapter?.let {
            // For example, position 7 with 3 real items maps to data position 1.
            val realPosition = if (it is InfiniteAdapter) position.rem(it.getRealCount()) else position
            Logger2.debug(tag, "onPageSelected position:$position, dataPosition:$realPosition")
            pointView?.selectPoint(realPosition)
            // 更新自动播放
            MainThreadDispatcher.getMainHandler().removeCallbacks(switchRunnable)
            // Every selection, manual or automatic, first cancels the pending advance, so the next
            // advance comes a full switchInterval after the latest page change.
            if (autoSwitch) {
                val msg = Message.obtain(MainThreadDispatcher.getMainHandler(), switchRunnable)
                MainThreadDispatcher.getMainHandler().sendMessageDelayed(msg, switchInterval)
            }
            pageSelectedListener?.onPageChosen(position, realPosition)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    fun setAutoSwitch(autoSwitch: Boolean) {
        this.autoSwitch = autoSwitch
        // A single page never schedules an advance, and with more pages any pending advance is
        // replaced by a fresh one.
        if (autoSwitch && pageCount > 1) {
            MainThreadDispatcher.getMainHandler().removeCallbacks(switchRunnable)
            val msg = Message.obtain(MainThreadDispatcher.getMainHandler(), switchRunnable)
            MainThreadDispatcher.getMainHandler().sendMessageDelayed(msg, switchInterval)
        } else {
            MainThreadDispatcher.getMainHandler().removeCallbacks(switchRunnable)
        }
    }

    fun setShowPagePoint(showPagePoint: Boolean) {
        // This is read only by updatePointView, so it takes effect at the next attach or adapter
        // change.
        this.showPagePoint = showPagePoint
    }

    fun setSwitchInterval(switchInterval: Long) {
        this.switchInterval = switchInterval
    }

    interface PageSelectedListener {
        fun onPageChosen(position: Int, realPosition: Int)
    }
}
