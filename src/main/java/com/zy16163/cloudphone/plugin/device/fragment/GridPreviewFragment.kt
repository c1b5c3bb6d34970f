/*
 * Shows one device group in a three-column grid with pull-to-refresh and load-more, while a
 * presenter fills the adapter. onCreateView reads the group id and sort key from the arguments.
 * onViewCreated then builds the adapter, presenter, layout manager and listeners, so it has to run
 * before the visibility callbacks use them. While the page is visible, a main-looper handler
 * redraws the on-screen device holders every 10 s, and onInvisible stops it. EventBus events
 * schedule a delayed refresh or scroll check; this runs at once if the page is visible and
 * otherwise is parked in pending flags until onVisible.
 */
package com.zy16163.cloudphone.plugin.device.fragment

import androidx.lifecycle.lifecycleScope
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.api.push.data.response.ResponseDeviceTransfer
import com.zy16163.cloudphone.api.push.data.response.ResponseNewDevices
import com.zy16163.cloudphone.api.push.data.response.ResponsePushReconnected
import com.zy16163.cloudphone.commonui.view.easyrv.ClassicLoadMoreView
import com.zy16163.cloudphone.core.Analytics2
import com.zy16163.cloudphone.core.AppForegroundEvent
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.GridPreviewBinding
import com.zy16163.cloudphone.core.GuideFeature2
import com.zy16163.cloudphone.core.ListLoadCallback
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.core.StringRes3
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.plugin.device.adapter.GridPreviewAdapter
import com.zy16163.cloudphone.plugin.device.presenter.GridPreviewPresenter
import com.zy16163.cloudphone.plugin.export.BaseFragment
import com.zy16163.cloudphone.utils.HoldAndFireTask
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

internal class GridPreviewFragment : BaseFragment() {

    private lateinit var viewBinding: GridPreviewBinding
    private val logTag = "GridPreviewFragment"
    /**
     * Keeps the all-groups id when the arguments carry no "GROUP_ID".
     */
    private var groupId = DeviceGroupInfo.allGroupId
    private var sortKey: String? = null
    private var presenter: GridPreviewPresenter? = null
    private var adapter: GridPreviewAdapter? = null
    private var layoutManager: GridLayoutManager? = null
    /**
     * Set when an event arrives while the page is hidden. onVisible consumes it, and a pending
     * refresh takes priority over a pending scroll.
     */
    private var pendingRefresh = false
    private var pendingScrollToTop = false

    /**
     * Header and footer positions are skipped by the item decoration, so the spacing applies only
     * to device cells.
     */
    private fun isFullSpan(adapter: GridPreviewAdapter, position: Int): Boolean {
        return adapter.isHeaderPosition(position) || adapter.isFooterPosition(position)
    }

    private fun loadMore(presenter: GridPreviewPresenter) {
        presenter.loadMore()
    }

    /**
     * Reports whether the refresh layout is refreshing right now; the recycler view's refresh
     * checker reads this value.
     */
    private fun canRefresh(fragment: GridPreviewFragment): Boolean {
        return fragment.viewBinding.refreshLayout.isRefreshing
    }

    private fun onRefreshRequested(presenter: GridPreviewPresenter) {
        presenter.refresh()
    }

    /**
     * Nothing scrolls here. When the list is already at the top, it pulls a refresh; otherwise it
     * only shows a hint toast. The isInitialized check covers events that arrive before
     * onCreateView.
     */
    private fun scrollToTopOrRefresh() {
        if (this::viewBinding.isInitialized) {
            if (!viewBinding.recyclerView.canScrollVertically(-1)) {
                viewBinding.refreshLayout.autoRefresh()
            } else {
                ToastUtils.showToast(StringRes3.refresh_hint)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = GridPreviewBinding.inflate(inflater)
        groupId = arguments?.getString("GROUP_ID") ?: groupId
        sortKey = arguments?.getString("SORT_KEY")
        return viewBinding.root
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        val adapter = GridPreviewAdapter()
        this.adapter = adapter
        val presenter = GridPreviewPresenter(groupId, false, adapter, sortKey)
        this.presenter = presenter

        // Three columns.
        val layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        this.layoutManager = layoutManager
        val recyclerView = viewBinding.recyclerView
        // With no item animator, the holder redraws from the periodic handler run without change
        // animations.
        recyclerView.itemAnimator = null
        recyclerView.layoutManager = layoutManager

        recyclerView.addItemDecoration(
            SpaceItemDecoration().setSpacing(
                8.intDpToPx(),
                8.intDpToPx(),
                16.intDpToPx(),
                8.intDpToPx()
            ).setSkipFilter { position ->
                isFullSpan(adapter, position)
            }
        )

        recyclerView.setAdapter(adapter)

        val loadMoreView = ClassicLoadMoreView(recyclerView.context)
        recyclerView.setLoadMoreView(loadMoreView)
        recyclerView.setOnLoadMoreListener {
            loadMore(presenter)
        }
        recyclerView.setOnRefreshChecker {
            return@setOnRefreshChecker canRefresh(this)
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The divider above the list shows only once the list has scrolled away from the
                // top.
                viewBinding.topLine.visibility = if (recyclerView.canScrollVertically(-1)) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        })


        viewBinding.refreshLayout.let {
            it.setHeaderHeight(60f)
            it.setHeaderMaxDragRate(2f)
            it.setOnRefreshListener { onRefreshRequested(presenter) }
        }
        // After each refresh, the callback jumps back to the first item, reports the load, and
        // runs the guide check only while an activity is attached, scoped to this fragment's
        // lifecycle.
        presenter.setListener(object : ListLoadCallback(
            viewBinding.refreshLayout, recyclerView = viewBinding.recyclerView
        ) {
            override fun onRefreshComplete(isEmpty: Boolean, hasMore: Boolean) {
                super.onRefreshComplete(isEmpty, hasMore)
                viewBinding.recyclerView.scrollToPosition(0)
                Analytics2.onDeviceListLoaded()
                activity?.let {
                    ServiceLocator.get(
                        "guide",
                        GuideFeature2::class.java
                    ).checkExclusiveUserGuide(it, this@GridPreviewFragment.lifecycleScope)
                }
            }
        })
        presenter.attach(this)
    }

    /**
     * Refreshes now if the page is visible; otherwise it sets the flag so the next onVisible
     * refreshes.
     */
    private fun refreshIfVisible(fragment: GridPreviewFragment) {
        if (fragment.isVisibleToUser()) {
            fragment.viewBinding.refreshLayout.autoRefresh()
        } else {
            fragment.pendingRefresh = true
        }
    }

    /**
     * Same pattern for the scroll check, deferred through pendingScrollToTop.
     */
    private fun scrollTopIfVisible(fragment: GridPreviewFragment) {
        if (fragment.isVisibleToUser()) {
            fragment.scrollToTopOrRefresh()
        } else {
            fragment.pendingScrollToTop = true
        }
    }

    /**
     * On the first show, the list refreshes and the 10 s loop starts. Messages are removed before
     * each send so the handler never runs two loops at once.
     */
    override fun onVisible(first: Boolean) {
        if (first) {
            viewBinding.refreshLayout.autoRefresh()
            refreshHandler.removeMessages(refreshWhat)
            refreshHandler.sendEmptyMessageDelayed(refreshWhat, refreshInterval)
        } else {
            refreshHandler.removeMessages(refreshWhat)
            // On a later show, a single tick fires after 200 ms, and its handler re-arms the 10 s
            // loop; onInvisible cancels it.
            refreshHandler.sendEmptyMessageDelayed(refreshWhat, 200)
        }

        // A pending refresh clears the pending scroll as well, since a refresh already returns the
        // list to the top.
        if (pendingRefresh) {
            pendingRefresh = false
            pendingScrollToTop = false
            viewBinding.refreshLayout.autoRefresh()
        } else if (pendingScrollToTop) {
            pendingScrollToTop = false
            scrollToTopOrRefresh()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registration lasts from attach to detach, so events are received even while the page is
        // hidden or its view is gone.
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        EventBus.getDefault().unregister(this)
        super.onDetach()
    }

    override fun onInvisible() {
        refreshHandler.removeMessages(refreshWhat)
    }

    private val refreshWhat = 1
    /**
     * 10 000 ms between holder redraws.
     */
    private val refreshInterval = 1000L * 10

    // Periodically refreshes the device holders currently on screen.
    private val refreshHandler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == refreshWhat) {
                // The positions are null before onViewCreated and -1 when nothing is laid out. In
                // those cases the pass is skipped, but the loop is still re-armed. Example: with
                // first 3 and last 8, six positions are looked up, and any that has no bound
                // holder is left out.
                val first = layoutManager?.findFirstVisibleItemPosition()
                val last = layoutManager?.findLastVisibleItemPosition()
                if (first != null && last != null && first != -1 && last != -1) {
                    Logger2.log(logTag, "refresh ui from $first to $last")
                    val holders = mutableListOf<RecyclerView.ViewHolder>()
                    for (i in first..last) {
                        val holder = viewBinding.recyclerView.findViewHolderForAdapterPosition(i)
                        if (holder != null) {
                            holders.add(holder)
                        }
                    }
                    adapter?.refreshDeviceHolders(holders)
                }
                sendEmptyMessageDelayed(refreshWhat, refreshInterval)
            }
        }
    }

    /**
     * Both tasks are created with the fragment lifecycle, and each event posts them with a 500 ms
     * delay.
     */
    private val refreshTask = HoldAndFireTask(lifecycle) { refreshIfVisible(this) }
    private val scrollTask = HoldAndFireTask(lifecycle) { scrollTopIfVisible(this) }

    /**
     * Returning to the foreground and reconnecting the push channel only run the scroll check. New
     * devices and device transfers run a full refresh instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppForegroundFromIdle(event: AppForegroundEvent) {
        scrollTask.postDelayed(500)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPushReconnected(event: ResponsePushReconnected) {
        scrollTask.postDelayed(500)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewDevices(event: ResponseNewDevices) {
        Logger2.log(logTag, "on order paid, need refresh")
        refreshTask.postDelayed(500)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceTransfer(event: ResponseDeviceTransfer) {
        Logger2.log(logTag, "device transfer success, need refresh")
        refreshTask.postDelayed(500)
    }
}
