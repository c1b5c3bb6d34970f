/*
 * Shows a group's devices as horizontally paged preview cards in a ViewPager2, inside a
 * pull-to-refresh layout. GridPreviewPresenter fills PagerPreviewAdapter; reaching the last card
 * loads more. While the fragment is visible, a Handler message chain redraws the current card and
 * its two neighbours every 5 s. EventBus events received between attach and detach schedule
 * reloads through two HoldAndFireTasks. If the fragment is hidden when such a task runs, it sets
 * pendingAutoRefresh or pendingUiRefresh, and onVisible consumes the flag. isPageChanging
 * suppresses load-more while a list update is still moving pages.
 */
package com.zy16163.cloudphone.plugin.device.fragment

import androidx.lifecycle.lifecycleScope
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.greenrobot.eventbus.Subscribe as pf2
import com.zy16163.cloudphone.core.Analytics2
import com.zy16163.cloudphone.core.AppForegroundEvent
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.FragmentPagerPreviewBinding
import com.zy16163.cloudphone.core.GuideFeature2
import com.zy16163.cloudphone.core.ListLoadCallback
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.StringRes3
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.api.push.data.response.ResponseDeviceTransfer
import com.zy16163.cloudphone.api.push.data.response.ResponseNewDevices
import com.zy16163.cloudphone.api.push.data.response.ResponsePushReconnected
import com.zy16163.cloudphone.plugin.device.adapter.PagerPreviewAdapter
import com.zy16163.cloudphone.plugin.device.presenter.GridPreviewPresenter
import com.zy16163.cloudphone.plugin.export.BaseFragment
import com.zy16163.cloudphone.utils.HoldAndFireTask
import org.greenrobot.eventbus.ThreadMode

/**
 * A card preview fragment.
 */
internal class PagerPreviewFragment : BaseFragment() {

    private val tag = "PagerPreviewFragment"

    private lateinit var viewBinding: FragmentPagerPreviewBinding

    /**
     * Falls back to the all-devices group when the "GROUP_ID" argument is absent.
     */
    private var groupId = DeviceGroupInfo.allGroupId
    /**
     * Stays null when "SORT_KEY" is absent, and is passed to the presenter in that state.
     */
    private var sortKey: String? = null
    private var presenter: GridPreviewPresenter? = null
    private var adapter: PagerPreviewAdapter? = null

    /**
     * True while a list update may still fire onPageSelected. While it is set, reaching the last
     * page starts no load-more.
     */
    private var isPageChanging = false
    /**
     * Set when a full reload was requested while hidden. In onVisible it wins over
     * pendingUiRefresh and clears it too.
     */
    private var pendingAutoRefresh = false
    private var pendingUiRefresh = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The subscription lasts from attach to detach, so it spans view re-creation and hidden
        // periods.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = FragmentPagerPreviewBinding.inflate(inflater)
        // Arguments are read here, before onViewCreated builds the presenter from groupId and
        // sortKey.
        this.groupId = arguments?.getString("GROUP_ID") ?: this.groupId
        this.sortKey = arguments?.getString("SORT_KEY")
        return viewBinding.root
    }

    override fun onDetach() {
        EventBus.getDefault().unregister(this)
        super.onDetach()
    }

    /**
     * Listens to [ResponseDeviceTransfer], refresh after delay.
     */
    @pf2(threadMode = ThreadMode.MAIN)
    fun onDeviceTransfer(event: ResponseDeviceTransfer) {
        Logger2.info(tag, "device transfer success, need refresh")
        // Transfer and new-device events share refreshTask, and both always request a full
        // pull-refresh.
        refreshTask.postDelayed(500)
    }

    /**
     * Listens to [ResponseNewDevices], refresh after delay.
     */
    @pf2(threadMode = ThreadMode.MAIN)
    fun onNewDevices(event: ResponseNewDevices) {
        Logger2.info(tag, "on order paid, need refresh")
        refreshTask.postDelayed(500)
    }

    /**
     * Visible: pull-refresh at once. Hidden: set the flag so the reload happens on the next
     * onVisible.
     */
    private val refreshTask = HoldAndFireTask(lifecycle) {
        if (isVisibleToUser()) {
            viewBinding.refreshLayout.autoRefresh()
        } else {
            pendingAutoRefresh = true
        }
    }

    /**
     * Unlike refreshTask, this goes through triggerRefresh, which reloads only when the first card
     * is showing.
     */
    private val pushRefreshTask = HoldAndFireTask(lifecycle) {
        if (isVisibleToUser()) {
            triggerRefresh()
        } else {
            pendingUiRefresh = true
        }
    }

    /**
     * Events can arrive before onCreateView, hence the initialization check. Away from card 0 it
     * shows a tip instead of reloading.
     */
    private fun triggerRefresh() {
        if (::viewBinding.isInitialized) {
            if (viewBinding.viewPager.currentItem == 0) {
                viewBinding.refreshLayout.autoRefresh()
            } else {
                ToastUtils.showToast(StringRes3.backToFirstPageTip)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The pager's real width and height are only known after layout. The listener removes
        // itself on its first call, so the padding is computed once.
        viewBinding.viewPager.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewBinding.viewPager.viewTreeObserver.removeOnGlobalLayoutListener(this)

                /**
                 * Use recycler view padding to make items can be scrolled to center.
                 */
                val spaceWidth = 48.intDpToPx()
                // ViewPager2's only child is its internal RecyclerView. Padding it lets the first
                // and last cards scroll to the centre.
                val recyclerView = viewBinding.viewPager.getChildAt(0) as RecyclerView

                /**
                 * Preview screen 16 : 9, card width in visible area.
                 */
                val cardWidth = (viewBinding.viewPager.height - 48.intDpToPx()) / 1.78F

                // Example at 3 px/dp with a 1080×1920 px pager: cardWidth = (1920−144)/1.78 ≈ 998.
                // factor = (1080−998−48)/288 ≈ 0.12, so it is clamped to 1 and padding = 144 px.
                // On a 2000 px wide pager, factor ≈ 3.3 and padding ≈ 477 px.
                val factor = (viewBinding.viewPager.width - cardWidth - 16.intDpToPx()) / 96.intDpToPx()
                // Clamping to 1 keeps the side padding at least 48 dp.
                val finalFactor = if (factor < 1F) 1F else factor

                val padding = (spaceWidth * finalFactor).toInt()
                Logger2.info(tag, "set padding = $padding")
                recyclerView.setPadding(padding, 0, padding, 0)
                // Lets the neighbouring cards draw inside the padding instead of being clipped.
                recyclerView.setClipToPadding(false)
            }
        })

        val adapter = PagerPreviewAdapter()
        this.adapter = adapter
        val pagerPresenter = GridPreviewPresenter(groupId, true, adapter, sortKey)
        this.presenter = pagerPresenter

        viewBinding.viewPager.apply {
            // Keeps one page on each side attached, so the neighbours are visible and have view
            // holders for the periodic redraw.
            offscreenPageLimit = 1
            setAdapter(adapter)
            setPageTransformer(ScalePageTransformer())
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Load-more starts only on reaching the last card, and only when no refresh,
                    // load-more or pending list update is in progress.
                    if (!isPageChanging && !pagerPresenter.isRefreshing && !pagerPresenter.isLoadingMore) {
                        if (position == adapter.itemCount - 1) {
                            pagerPresenter.loadMore()
                        }
                    }
                }
            })
        }

        viewBinding.refreshLayout.apply {
            setHeaderHeight(60F)
            setHeaderMaxDragRate(2F)
            setOnRefreshListener { pagerPresenter.refresh() }
        }

        pagerPresenter.setListener(object : ListLoadCallback(viewBinding.refreshLayout) {
            override fun onLoadMoreComplete(isLoadMore: Boolean) {
                super.onLoadMoreComplete(isLoadMore)
                // Set only when load-more reported data, and cleared once the list update's page
                // callbacks have run, so they start no repeated load-more.
                isPageChanging = isLoadMore
                viewBinding.viewPager.post { isPageChanging = false }
            }

            override fun onRefreshComplete(isEmpty: Boolean, hasMore: Boolean) {
                super.onRefreshComplete(isEmpty, hasMore)
                viewBinding.viewPager.apply {
                    // 200 ms after a refresh, return to the first card and clear the guard in the
                    // same step.
                    postDelayed({
                        setCurrentItem(0)
                        isPageChanging = false
                    }, 200)
                }
                Analytics2.onDeviceListLoaded()
                // With more pages, the guard stays set until the delayed jump to card 0. The
                // selection that jump fires therefore starts no load-more. Without more pages, it
                // is cleared at once.
                isPageChanging = hasMore
                // The guide check runs only while the fragment is attached to an activity.
                activity?.let { act ->
                    // 每次主动刷新列表后进行一次引导
                    ServiceLocator
                        .get("guide", GuideFeature2::class.java)
                        .checkExclusiveUserGuide(act, this@PagerPreviewFragment.lifecycleScope)
                }
            }
        })

        pagerPresenter.attach(this)
    }

    /**
     * Refresh page for every interval, for cloud phone screen update.
     */
    private val refreshHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == refreshMessageWhat) {
                // Example: with currentItem 3, positions 2..4 are redrawn. On card 0, position −1
                // has no holder and mapNotNull drops it, as it does for any detached position.
                val first = viewBinding.viewPager.currentItem - 1
                val end = viewBinding.viewPager.currentItem + 1
                Logger2.info(tag, "refresh ui from $first to $end")
                val holders = (first..end).mapNotNull {
                    // recycler view children.
                    (viewBinding.viewPager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(it)
                }
                adapter?.refreshDeviceHolders(holders)
                sendEmptyMessageDelayed(refreshMessageWhat, refreshIntervalMs)
            }
        }
    }

    override fun onVisible(first: Boolean) {
        if (first) {
            // First show: full pull-refresh, then start the 5 s redraw chain.
            viewBinding.refreshLayout.autoRefresh()
            refreshHandler.removeMessages(refreshMessageWhat)
            refreshHandler.sendEmptyMessageDelayed(refreshMessageWhat, refreshIntervalMs)
        } else {
            // The 200 ms message's handler re-posts itself, so the 5 s chain resumes after that
            // first redraw.
            refreshHandler.removeMessages(refreshMessageWhat)
            // On a later show, one UI refresh runs after 200 ms.
            refreshHandler.sendEmptyMessageDelayed(refreshMessageWhat, 200)
        }

        // A full reload covers a UI refresh, so both flags are cleared and only one reload runs.
        if (pendingAutoRefresh) {
            pendingAutoRefresh = false
            pendingUiRefresh = false
            viewBinding.refreshLayout.autoRefresh()
        } else if (pendingUiRefresh) {
            pendingUiRefresh = false
            triggerRefresh()
        }
    }

    override fun onInvisible() {
        // Stops the redraw chain while hidden. Events in this period only set the pending flags.
        refreshHandler.removeMessages(refreshMessageWhat)
    }

    private val refreshMessageWhat = 1
    private val refreshIntervalMs = 5000L

    @pf2(threadMode = ThreadMode.MAIN)
    fun onAppForegroundFromIdle(event: AppForegroundEvent) {
        // Returning to the foreground and a push reconnect share pushRefreshTask, so at most a
        // first-page reload follows.
        pushRefreshTask.postDelayed(500)
    }

    /**
     * 当推送服务恢复后，刷新列表
     */
    @pf2(threadMode = ThreadMode.MAIN)
    fun onPushReconnected(event: ResponsePushReconnected) {
        pushRefreshTask.postDelayed(500)
    }

    /**
     * Make preview center and scale side pages down.
     */
    internal class ScalePageTransformer : ViewPager2.PageTransformer {

        /**
         * Scale of pages fully away from the center, default 0.9F.
         */
        private val MIN_SCALE = 0.9F

        /**
         * Pivot offset factor relative to the page width.
         */
        private val SIDE_PIVOT_OFFSET = 0.5f

        /**
         * position is the page's offset from the centre in page widths: 0 is centred, −1 is one
         * page left, 1 is one page right.
         */
        override fun transformPage(page: View, position: Float) {
            // Negative elevation by distance draws the centred card above its neighbours.
            page.elevation = -kotlin.math.abs(position)
            val pageWidth = page.width
            val pageHeight = page.height
            page.pivotY = pageHeight / 2F
            page.pivotX = pageWidth / 2F
            // More than a page to the left: minimum scale, pivoting on the right edge so the card
            // shrinks toward the centre.
            if (position < -1F) {
                // 远离，左边看不到
                page.scaleX = MIN_SCALE
                page.scaleY = MIN_SCALE
                page.pivotX = pageWidth.toFloat()
            } else {
                if (position <= 1F) {
                    if (position < 0) {
                        // 偏移在左边
                        val scaleFactor = MIN_SCALE + (1 + position) * (1 - MIN_SCALE)
                        page.scaleX = scaleFactor
                        page.scaleY = scaleFactor
                        // Example at position −0.5: scale = 0.9 + 0.5×0.1 = 0.95 and pivotX = 0.75
                        // × width. At −1 the pivot reaches the right edge.
                        val rotate = SIDE_PIVOT_OFFSET + -position * SIDE_PIVOT_OFFSET
                        page.pivotX = pageWidth * rotate
                    } else {
                        // 偏移在右边
                        val scaleFactor = MIN_SCALE + (1 - position) * (1 - MIN_SCALE)
                        page.scaleX = scaleFactor
                        page.scaleY = scaleFactor
                        // Example at position 0.5: scale 0.95 and pivotX = 0.25 × width. At 0,
                        // scale is 1 and the pivot is the centre.
                        val rotate = (1 - position) * SIDE_PIVOT_OFFSET
                        page.pivotX = pageWidth * rotate
                    }
                } else {
                    // 远离在右边
                    page.scaleX = MIN_SCALE
                    page.scaleY = MIN_SCALE
                    // More than a page to the right: pivot on the left edge, mirroring the left
                    // side.
                    page.pivotX = 0F
                }
            }
        }
    }
}
