/*
 * Shows the devices of one group as a paged list with pull-to-refresh and load-more, and opens
 * screens for moving a device to another group or adding ungrouped devices to this one.
 * onViewCreated creates a GroupContentAdapter and a GroupContentPresenter keyed by the group id.
 * It routes the RecyclerView's load-more and refresh-check hooks and the RefreshLayout's pull
 * listener to the presenter, then attaches the presenter last. Refreshes start when the fragment
 * first becomes visible, when a ContentRefreshEvent arrives over EventBus, or on retry, all
 * through autoRefresh. A ListLoadCallback subclass picks the empty view and the add button's
 * visibility from the result.
 */
package com.zy16163.cloudphone.plugin.device.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.DeviceCountUtils
import com.zy16163.cloudphone.core.DeviceService
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.GroupContentBinding
import com.zy16163.cloudphone.core.ItemLayoutIds
import com.zy16163.cloudphone.core.ListLoadCallback
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.RechargeType
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.alibaba.android.arouter.launcher.ARouter as Router
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SpaceItemDecoration
import org.greenrobot.eventbus.Subscribe
import com.zy16163.cloudphone.core.ViewIds
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.commonui.view.LoaderLayout
import com.zy16163.cloudphone.commonui.view.easyrv.ClassicLoadMoreView
import com.zy16163.cloudphone.plugin.device.adapter.GroupContentAdapter
import com.zy16163.cloudphone.plugin.device.presenter.GroupContentPresenter
import com.zy16163.cloudphone.plugin.export.BaseFragment
import org.greenrobot.eventbus.ThreadMode

class GroupContentFragment() : BaseFragment() {
    // The groupInfo rides in the arguments, so the fragment manager can recreate the fragment.
    constructor(groupInfo: DeviceGroupInfo) : this() {
        arguments = Bundle().apply { putSerializable("GROUP_INFO", groupInfo) }
    }
    /**
     * Read from the arguments on first use. requireArguments throws if none were set, and the cast
     * fails if "GROUP_INFO" holds something other than a DeviceGroupInfo.
     */
    private val groupInfo by lazy { requireArguments().getSerializable("GROUP_INFO") as DeviceGroupInfo }

    private lateinit var viewBinding: GroupContentBinding
    /**
     * Assigned in onViewCreated; the list callback is registered on the presenter field.
     */
    private var adapter: GroupContentAdapter? = null
    private var presenter: GroupContentPresenter? = null

    private val TAG = "GroupContentFragment"

    /**
     * 展示分组变更界面
     * @param deviceInfo 待变更分组的设备对象
     */
    private fun showGroupChangeFragment(deviceInfo: DeviceInfo) {
        (activity as? BaseActivity)?.getTitleBar()?.setTitle("选择分组")

        // Added on top of this fragment in the parent manager rather than replacing it, so back
        // returns here with the list intact.
        val fragment = GroupChangeFragment(deviceInfo)
        val transaction = parentFragmentManager.beginTransaction()
        transaction.add(ViewIds.fragmentContainer, fragment, GroupChangeFragment::class.java.simpleName)
        // add has already set the tag to the simple class name, so the back-stack entry carries
        // that name.
        transaction.addToBackStack(fragment.tag)
        transaction.commit()
    }

    /**
     * 展示未分组设备选择界面
     */
    private fun showUngroupedDeviceSelectFragment() {
        (activity as? BaseActivity)?.getTitleBar()?.setTitle("请选择未分组设备")

        // Receives this group so the picked devices can be added to it.
        val fragment = UngroupedDeviceSelectFragment(groupInfo)
        val transaction = parentFragmentManager.beginTransaction()
        transaction.add(ViewIds.fragmentContainer, fragment, UngroupedDeviceSelectFragment::class.java.simpleName)
        transaction.addToBackStack(fragment.tag)
        transaction.commit()
    }

    /**
     * A later visibility change does not reload; only the first one triggers autoRefresh, which
     * runs the pull listener and so presenter.refresh.
     */
    override fun onVisible(first: Boolean) {
        super.onVisible(first)

        if (first) {
            viewBinding.refreshLayout.autoRefresh()
        }
    }

    /**
     * 刷新分组内容事件
     */
    class ContentRefreshEvent

    /**
     * 刷新分组内容
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContentRefresh(event: ContentRefreshEvent) {
        // 更新标题
        (activity as? BaseActivity)?.getTitleBar()?.setTitle(groupInfo.name)

        // 滚动到顶部
        viewBinding.recyclerView.scrollToPosition(0)
        // 触发一次数据刷新
        viewBinding.refreshLayout.autoRefresh()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = GroupContentBinding.inflate(inflater, container, false)
        // Registered here and unregistered in onDestroyView, so onContentRefresh only runs while
        // the view exists, and each view creation registers once.
        EventBus.getDefault().register(this)
        Logger2.info(TAG, "GroupContentFragment created, group id: ${groupInfo.id}, group name: ${groupInfo.name}")
        return viewBinding.root
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 创建 Adapter 和 Presenter
        val adapter = GroupContentAdapter().also {
            this.adapter = it
        }
        val presenter = GroupContentPresenter(adapter, groupInfo.id).also {
            this.presenter = it
        }

        // 初始化 RecyclerView
        val recyclerView = viewBinding.recyclerView
        // With no item animator, list updates are applied without change animations.
        recyclerView.setItemAnimator(null)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        adapter.setSelectListener { deviceInfo: DeviceInfo ->
            showGroupChangeFragment(deviceInfo)
        }
        recyclerView.setAdapter(adapter)
        // 设置自定义加载更多视图
        recyclerView.setLoadMoreView(ClassicLoadMoreView(recyclerView.context))
        recyclerView.setOnLoadMoreListener { loadMoreDevices(presenter) }
        recyclerView.setOnRefreshChecker { canRefresh(presenter) }
        // item 之间空出一点空隙
        val itemDecoration = SpaceItemDecoration()
            .setSpacing(0, 16.intDpToPx(), 16.intDpToPx(), 24.intDpToPx(), 16.intDpToPx())
        // Header and footer positions get no spacing.
        itemDecoration.setSkipFilter { position -> isDecoratedItem(adapter, position) }
        recyclerView.addItemDecoration(itemDecoration)
        // 若为非默认分组，则需要给底部添加间距
        if (!groupInfo.isDefaultGroup()) {
            // Keeps 64dp free at the bottom for non-default groups; with clipToPadding off, items
            // still scroll through that area instead of being cut at it.
            recyclerView.setClipToPadding(false)
            recyclerView.setPadding(0, 0, 0, 64.intDpToPx())
        }

        // 设置列表加载回调
        val loaderLayout = viewBinding.loaderLayout
        // The base callback gets the refresh, loader and list views; this override only picks the
        // empty view and button state before handing off to it.
        this.presenter?.setListener(object : ListLoadCallback(
            viewBinding.refreshLayout,
            loaderLayout,
            recyclerView
        ) {

            override fun onRefreshComplete(isEmpty: Boolean, hasMore: Boolean) {
                // Empty result: no devices anywhere shows the purchase view, a default group shows
                // a plain message, and any other group prompts to add devices and shows the add
                // button.
                if (isEmpty) {
                    // 查看当前是否存在已添加的设备
                    val allDevices = ServiceLocator.get(
                        "device",
                        DeviceService::class.java
                    ).getDeviceCountLiveData().value
                    // The LiveData value is null if nothing has been posted yet; that null goes
                    // straight to DeviceCountUtils.count.
                    val deviceCount = DeviceCountUtils.count(allDevices)
                    if (deviceCount == 0) {
                        // 切换为立即购买空视图
                        viewBinding.deviceAddBtn.visibility = View.GONE

                        val emptyView = LoaderLayout.EmptyView(context, ItemLayoutIds.emptyPurchase)
                        val purchaseButton = emptyView.findViewById<Button>(ViewIds.purchaseBtn)
                        purchaseButton.setOnClickFastListener {
                            // Posts RechargeType before routing to the main activity.
                            EventBus.getDefault().post(RechargeType())

                            // 打开主界面
                            Router.getInstance()
                                .build("/main/MainActivity")
                                .navigation(emptyView.context)
                        }
                        viewBinding.loaderLayout.setEmptyView(emptyView)
                    } else {
                        if (groupInfo.isDefaultGroup()) {
                            // 切换为空视图
                            val emptyView = LoaderLayout.EmptyView(context, ItemLayoutIds.empty)
                            val emptyViewText = emptyView.findViewById<TextView>(ViewIds.emptyText)
                            emptyViewText.text = "该分组下暂无云手机"
                            viewBinding.loaderLayout.setEmptyView(emptyView)
                            // 隐藏添加设备按钮
                            viewBinding.deviceAddBtn.visibility = View.GONE
                        } else {
                            // 切换为空视图
                            val emptyView = LoaderLayout.EmptyView(context, ItemLayoutIds.empty)
                            val emptyViewText = emptyView.findViewById<TextView>(ViewIds.emptyText)
                            emptyViewText.text = "该分组下暂无云手机，点击下方添加"
                            viewBinding.loaderLayout.setEmptyView(emptyView)

                            // 显示添加设备按钮
                            viewBinding.deviceAddBtn.visibility = View.VISIBLE
                        }
                    }
                } else {
                    // 非默认分组才显示添加设备按钮
                    if (groupInfo.isDefaultGroup()) {
                        viewBinding.deviceAddBtn.visibility = View.GONE
                    } else {
                        viewBinding.deviceAddBtn.visibility = View.VISIBLE
                    }
                }
                // Called last, after any empty view has been swapped in.
                super.onRefreshComplete(isEmpty, hasMore)
            }
        })

        // 初始化 RefreshLayout
        val refreshLayout = viewBinding.refreshLayout
        // With a 60 header height and a drag rate of 2, the header can be pulled to 120.
        refreshLayout.setHeaderHeight(60f)
        refreshLayout.setHeaderMaxDragRate(2f)
        refreshLayout.setOnRefreshListener { layout: RefreshLayout -> onRefreshRequested(presenter, layout) }

        // 初始化 LoaderLayout
        loaderLayout.setLoadingView(LoaderLayout.LoadingView(loaderLayout.context))
        loaderLayout.setErrorView(LoaderLayout.ErrorView(loaderLayout.context))
        // Retry goes through autoRefresh like the first load, so the header shows and the pull
        // listener calls the presenter.
        loaderLayout.setRetryCallback { retryRefresh() }

        // 添加设备按钮点击
        val deviceAddBtn = viewBinding.deviceAddBtn
        deviceAddBtn.setOnClickFastListener {
            showUngroupedDeviceSelectFragment()
        }

        // 启动 Presenter
        presenter.attach(this)
    }

    /**
     * Used as the spacing skip filter: true for header and footer positions.
     */
    private fun isDecoratedItem(adapter: GroupContentAdapter, position: Int): Boolean {
        return adapter.isFooterPosition(position) || adapter.isHeaderPosition(position)
    }

    /**
     * 下拉刷新动作响应
     * @param presenter 界面逻辑对象
     * @param layout 下拉刷新布局
     */
    private fun onRefreshRequested(presenter: GroupContentPresenter, layout: RefreshLayout) {
        presenter.refresh()
    }

    /**
     * 重试时重新触发刷新
     */
    private fun retryRefresh() {
        // Same path as the first load and ContentRefreshEvent, rather than calling
        // presenter.refresh directly.
        viewBinding.refreshLayout.autoRefresh()
    }

    /**
     * 加载更多设备
     * @param presenter 界面逻辑对象
     */
    private fun loadMoreDevices(presenter: GroupContentPresenter) {
        presenter.loadMore()
    }

    /**
     * 判断是否能下拉刷新
     * @param presenter 界面逻辑对象
     */
    private fun canRefresh(presenter: GroupContentPresenter) : Boolean {
        // The RecyclerView's refresh check gets the presenter's isRefreshing flag unchanged.
        return presenter.isRefreshing
    }
}
