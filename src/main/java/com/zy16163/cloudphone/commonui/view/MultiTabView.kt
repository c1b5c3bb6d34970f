/*
 * Combines a TabLayout header strip with a ViewPager so that each tab has a header view and a
 * content page, and keeps the two in step in both directions. addTab puts the content into
 * contentViews, which the inner adapter serves as pages, and adds a tab tagged with a
 * TabSelectionInfo, then refreshes the adapter. Clicking a tab moves the pager, and swiping the
 * pager selects the matching tab, which then runs the same tab-selected path. Listeners learn
 * whether a tab is being selected for the first time, and in bottom-sheet mode nested scrolling is
 * left on only inside the selected page.
 */
package com.zy16163.cloudphone.commonui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.zy16163.cloudphone.base.ColorIds
import com.zy16163.cloudphone.core.LayoutIds2
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.base.StyleableIds
import com.zy16163.cloudphone.core.ViewIds4
import com.zy16163.cloudphone.core.removeFromParent
import com.zy16163.cloudphone.core.getColor2

/**
 * 多Tab视图
 */
class MultiTabView : FrameLayout, ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {

    /**
     * Tab标签所选变化监听
     */
    interface TabChangeListener {

        /**
         * Tab被选中
         * @param index Tab标签索引
         * @param smoothScroll 首次选中该Tab时为true
         */
        fun onTabSelected(index: Int, smoothScroll: Boolean) {}

        /**
         * Tab被取消选中
         * @param index Tab标签索引
         */
        fun onTabUnselected(index: Int) {}

        /**
         * Tab被重新选择
         * @param index Tab标签索引
         */
        fun onTabReselected(index: Int) {}
    }

    /**
     * Stored as each tab's tag; smoothScroll starts true and onTabSelected sets it to false, so a
     * listener gets true only on a tab's first selection.
     */
    inner class TabSelectionInfo {
        /**
         * 该Tab是否尚未被选中过
         */
        var smoothScroll = true
    }

    /**
     * When this is null, every tab callback still runs its pager and scrolling work but reports
     * nothing.
     */
    var onTabChangeListener: TabChangeListener?
        set(value) {
            onTabChangeListenerHolder = value
        }
        get() = onTabChangeListenerHolder

    private val viewPager: CustomViewPager
    private val tabLayout: TabLayout
    private val headerLine: View
    private var onTabChangeListenerHolder: TabChangeListener? = null

    /**
     * 是否属于BottomSheetBehavior中的控件
     * 如果是，将只在选中视图时启用视图的嵌套滚动功能
     */
    private var inBottomSheetBehavior = false

    private val logTag = "MultiTabView"

    /**
     * Page views in tab order: index i is the page of tab i, because addTab inserts into both at
     * the same index and clearTabs empties both.
     */
    private val contentViews = ArrayList<View>()

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0):
        super(context, attrs, defStyleAttr) {
        // Inflates with attachToRoot true so the layout's children sit inside this view; the
        // findViewById calls below depend on that, and each !! throws if the layout lacks that id.
        LayoutInflater.from(context).inflate(LayoutIds2.multiTabView, this, true)
        viewPager = findViewById<CustomViewPager>(ViewIds4.contentViewPager)!!
        viewPager.adapter = TabContentAdapter()
        tabLayout = findViewById<TabLayout>(ViewIds4.headerContainer)!!
        headerLine = findViewById<View>(ViewIds4.headerLine)!!
        // Registering on both sides is what makes tab clicks move the pager and swipes select the
        // tab.
        tabLayout.addOnTabSelectedListener(this)
        viewPager.addOnPageChangeListener(this)

        val styleable = StyleableIds.MultiTabView
        // getIndex only yields attributes that were actually given, so the loop reads just the
        // indicator drawable and color that were set.
        context.obtainStyledAttributes(attrs, styleable, defStyleAttr, 0).also {
            for (i in 0 until it.indexCount) {
                val index = it.getIndex(i)
                when (index) {
                    StyleableIds.MultiTabView_tabIndicator -> {
                        val drawable = it.getDrawable(index)
                        if (drawable != null) {
                            tabLayout.setSelectedTabIndicator(drawable)
                        }
                    }
                    StyleableIds.MultiTabView_tabIndicatorColor -> {
                        // The color read here becomes the normal tab text color, and selected tab
                        // text is white.
                        tabLayout.setTabTextColors(it.getColor(index, ColorIds.tabIndicatorDefault.getColor2()),
                            Color.WHITE)
                    }
                }
            }
        }.recycle()
    }

    /**
     * Passed as the smoothScroll argument when a tab click moves the pager.
     */
    private var smoothSwitch = true

    inner class TabContentAdapter : PagerAdapter() {
        /**
         * Keeps a page only if the position tag it got in instantiateItem still equals its index
         * in contentViews; otherwise POSITION_NONE makes the pager drop and re-create it on
         * notifyDataSetChanged. Example: inserting a tab at 0 moves the old page with tag 0 to
         * index 1, so it is re-created at 1 with tag 1; a removed page has index -1 and is
         * dropped.
         */
        override fun getItemPosition(obj: Any): Int {
            val tabView = obj as View
            val tag = tabView.getTag(ViewIds4.positionTag) as? Int
            val currentPos = contentViews.indexOf(tabView)
            return if (tag == currentPos && currentPos >= 0) {
                currentPos
            } else {
                PagerAdapter.POSITION_NONE
            }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // A view can have only one parent, and a page being re-created may still be attached,
            // so it is detached before being added again.
            removeFromParent(contentViews[position])
            // Records the position this page was built for, so getItemPosition can spot it after
            // later inserts.
            contentViews[position].setTag(ViewIds4.positionTag, position)
            container.addView(contentViews[position])
            return contentViews[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun getCount(): Int = contentViews.size

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // The page objects are the content views themselves, so identity is the test.
            return view === obj
        }
    }

    fun setHeaderLineVisible(visible: Boolean) {
        headerLine.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setInBottomSheetBehavior(inBottomSheetBehavior: Boolean) {
        this.inBottomSheetBehavior = inBottomSheetBehavior
    }

    val selectedIndex: Int
        get() = tabLayout.selectedTabPosition

    val tabCount: Int
        get() = tabLayout.tabCount

    fun getTabHeader(): TabLayout {
        return tabLayout
    }

    fun getViewPager(): ViewPager {
        return viewPager
    }

    /**
     * 设置是否启用Tab可滚动效果
     * @param enableScroll 是否可滑动
     */
    fun setScrollableTabs(enableScroll: Boolean) {
        tabLayout.setTabMode(if (enableScroll) TabLayout.MODE_SCROLLABLE else TabLayout.MODE_FIXED)
    }

    /**
     * Throws for an index outside contentViews; getContentViewOrNull gives null instead.
     */
    fun getContentView(index: Int): View {
        return contentViews[index]
    }

    /**
     * 返回指定索引的子视图
     */
    fun getContentViewOrNull(index: Int): View? {
        return contentViews.getOrNull(index)
    }

    /**
     * 获取指定索引的Tab标签
     */
    fun getTabAt(index: Int): TabLayout.Tab? {
        return tabLayout.getTabAt(index)
    }

    /**
     * 隐藏标志横条
     */
    fun hideSelectedIndicator() {
        tabLayout.setSelectedTabIndicatorHeight(0)
    }

    /**
     * 选中指定位置的tab
     * @param index 位置索引
     */
    fun selectTab(index: Int) {
        // An index with no tab does nothing.
        tabLayout.getTabAt(index)?.select()
    }

    /**
     * index must lie in 0..contentViews.size; the header and content go to the same index so tab
     * and page numbers stay matched.
     */
    fun addTab(index: Int, header: View, content: View) {
        contentViews.add(index, content)
        tabLayout.newTab().also { tab ->
            tab.setCustomView(header)
            tab.setTag(TabSelectionInfo())
            tabLayout.addTab(tab, index, false)
        }
        viewPager.adapter?.notifyDataSetChanged()
        // Keeps every page alive off screen, so with 3 tabs the limit is 3 and no page is
        // destroyed while swiping.
        viewPager.offscreenPageLimit = contentViews.size
    }

    fun appendTab(header: View, content: View) {
        addTab(contentViews.size, header, content)
    }

    fun clearTabs() {
        contentViews.clear()
        tabLayout.removeAllTabs()
        viewPager.adapter?.notifyDataSetChanged()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * A swipe that lands on a page other than the selected tab selects that tab; onTabSelected
     * then finds currentItem already equal and does not move the pager again, so the two listeners
     * do not loop.
     */
    override fun onPageSelected(position: Int) {
        Logger2.e(logTag, "onPageSelected $position")
        if (tabLayout.selectedTabPosition != position) {
            selectTab(position)
            return
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * Disabling marks each view whose nested scrolling was on, so enabling later turns it back on
     * only for those marked views and leaves others off; the whole subtree is walked.
     */
    private fun setNestedScrollingRecursive(enableFlag: Boolean, view: View) {
        if (enableFlag) {
            if (!ViewCompat.isNestedScrollingEnabled(view)) {
                if (view.getTag(ViewIds4.nestedScrollingTag) == true) {
                    view.isNestedScrollingEnabled = true
                }
            }
        } else {
            if (ViewCompat.isNestedScrollingEnabled(view)) {
                view.isNestedScrollingEnabled = false
                view.setTag(ViewIds4.nestedScrollingTag, true)
            }
        }
        if (view is ViewGroup) {
            for (idx in 0 until view.childCount) {
                setNestedScrollingRecursive(enableFlag, view.getChildAt(idx))
            }
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        Logger2.e(logTag, "select tab ${tab?.position}")
        tab?.let {
            val position = it.position
            // Skipped when the pager already shows this page, as after a swipe.
            if (viewPager.currentItem != position) {
                viewPager.setCurrentItem(position, smoothSwitch)
            }
            val tabInfo = it.tag as? TabSelectionInfo
            // Tabs without a TabSelectionInfo tag also report true.
            onTabChangeListener?.onTabSelected(position, tabInfo?.smoothScroll ?: true)
            (tabInfo ?: TabSelectionInfo()).also { info ->
                info.smoothScroll = false
                // A tab that had no info gets a new one here, so its next selection reports false.
                it.setTag(info)
            }
            // 根据选中情况设置可滑动状态
            if (inBottomSheetBehavior) {
                val posIndex = position
                // Disables nested scrolling for every page other than the selected one and
                // re-enables it on the selected page.
                for (index in 0 until contentViews.size) {
                    // Example: with 3 pages and tab 1 selected, pages 0 and 2 are disabled and
                    // page 1 is restored.
                    if (index != posIndex) setNestedScrollingRecursive(false, getContentView(index))
                }
                setNestedScrollingRecursive(true, getContentView(posIndex))
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        Logger2.e(logTag, "unselect tab ${tab?.position}")
        tab?.let {
            val position = it.position
            onTabChangeListener?.onTabUnselected(position)
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
        Logger2.e(logTag, "reselect tab ${tab?.position}")
        tab?.let {
            val position = it.position
            onTabChangeListener?.onTabReselected(position)
        }
    }
}
