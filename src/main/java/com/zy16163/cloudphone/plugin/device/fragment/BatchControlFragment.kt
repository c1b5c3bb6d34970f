/*
 * Shows the devices of one group in a three-column grid and tracks which of them are selected for
 * batch control. The presenter loads pages into the adapter and reports refreshes through a
 * ListLoadCallback. The selection lives in the selectedIds LiveData, which is shared with the
 * adapter and observed by the fragment; each change is passed, with the presenter's total, to the
 * listener set through setOnSelectionChanged. Select-all fetches every device ID of the group
 * through DeviceApi2 and caches them in deviceIds until the group changes or a forced reload
 * clears the cache.
 */
package com.zy16163.cloudphone.plugin.device.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.api.data.RechargeTypeInfo
import com.zy16163.cloudphone.commonui.view.LoaderLayout
import com.zy16163.cloudphone.commonui.view.easyrv.ClassicLoadMoreView
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.DeviceApi2
import androidx.lifecycle.Observer as DeviceChangeListener
import com.zy16163.cloudphone.core.DialogHelper
import com.zy16163.cloudphone.core.FragmentBatchControlBinding
import com.zy16163.cloudphone.core.ListLoadCallback
import androidx.lifecycle.MutableLiveData as MutableValueLiveData
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.plugin.device.adapter.BatchControlAdapter
import com.zy16163.cloudphone.plugin.device.presenter.BatchControlPresenter
import com.zy16163.cloudphone.plugin.export.BaseFragment

/**
 * The fragment is itself the Observer of the selected-ID list, so onChanged is its LiveData
 * callback.
 */
class BatchControlFragment : BaseFragment(), DeviceChangeListener<List<String>?> {

    private lateinit var viewBinding: FragmentBatchControlBinding

    private var presenter: BatchControlPresenter? = null

    private var adapter: BatchControlAdapter? = null
    private var layoutManager: GridLayoutManager? = null
    private var rechargeTypeInfo: RechargeTypeInfo? = null

    /**
     * The same LiveData instance is handed to BatchControlAdapter, so the adapter and the fragment
     * read and write one shared selection.
     */
    private val selectedIds = MutableValueLiveData<List<String>>()

    // 将当前的 onSelectionChanged 监听器储存起来
    private var onSelectionChanged: ((total: Int, selectedIds: List<String>) -> Unit)? = null

    /**
     * 保存当前分组下的所有设备ID。
     * 用于全选，缓存后不再重复请求。
     */
    private val deviceIds = mutableListOf<String>()

    /**
     * 加载当前分组下的所有设备ID。
     *
     * 该方法会先检查本地缓存 [deviceIds]。
     * 如果缓存为空，则调用接口获取所有设备ID，并更新缓存。
     * 在获取过程中，会显示一个加载对话框。
     *
     * @param forceReload 为 `true` 时先清空缓存再重新获取。
     * @param success 成功获取到ID列表后的回调，返回 ID 列表。
     * @param fail 获取失败时的回调。
     */
    private fun loadAllDeviceIds(forceReload: Boolean, success: ((List<String>) -> Unit)?, fail: (() -> Unit)?) {
        // Clearing the cache makes the isNotEmpty check below fail, so the IDs are always fetched
        // again.
        if (forceReload) {
            deviceIds.clear()
        }
        // 本地缓存已有数据时直接返回缓存
        if (deviceIds.isNotEmpty()) {
            // The callback receives the cache list itself and not a copy; callers that keep the
            // list must copy it, as setSelectAllStatus does.
            success?.invoke(deviceIds)
            return
        }

        // 显示加载对话框
        val dialog = activity?.let { DialogHelper.showLoading(it, canBack = false) }
        dialog?.show()

        // launchWhenStarted holds the block until the lifecycle is at least STARTED, so a call
        // made while the fragment is stopped only sends the request after it starts again.
        lifecycleScope.launchWhenStarted {
            val api = ServiceLocator.get("device", DeviceApi2::class.java)
            // 获取当前分组下所有设备ID
            when (val rsp = api.getAllDeviceIds(groupId = groupInfo.id)) {
                is ApiResult.Success -> {
                    val ids = rsp.data
                    // If the server returns an empty list, the cache stays empty and the next call
                    // requests again.
                    deviceIds.addAll(ids)
                    success?.invoke(deviceIds)
                    dialog?.dismiss()
                }
                is ApiResult.Failure -> {
                    val message = rsp.message
                    fail?.invoke()
                    dialog?.dismiss()
                    ToastUtils.showToastText(message)
                }
                is ApiResult.ErrorResult -> {
                    // An ErrorResult is reported and its text comes from ApiErrorHelper, while a
                    // Failure shows the server message unchanged.
                    ApiErrorHelper.report(rsp)
                    val message = ApiErrorHelper.getMessage(rsp)
                    fail?.invoke()
                    dialog?.dismiss()
                    ToastUtils.showToastText(message)
                }
            }
        }
    }

    private var groupInfo: DeviceGroupInfo = DeviceGroupInfo.allGroup
    private var selectAll: Boolean = false

    // 设置分组信息，并刷新列表（不可见时延迟到可见时刷新）
    fun setGroupInfo(groupInfo: DeviceGroupInfo) {
        this.groupInfo = groupInfo
        // Any group other than the default one is marked for select-all. The next non-empty
        // refresh then selects every device in it (see onRefreshComplete).
        selectAll = !groupInfo.isDefaultGroup()
        // 分组已变化，清空缓存的设备ID和已选列表
        deviceIds.clear()
        // This notifies the observer at once, so the selection listener sees an empty list with
        // the old total.
        selectedIds.value = emptyList()
        presenter?.setGroupId(groupInfo.id)
        if (isVisibleToUser()) {
            presenter?.refresh()
        } else {
            pendingRefresh = true
        }
    }

    private var pendingRefresh = false

    override fun onVisible(first: Boolean) {
        // A refresh that was postponed while hidden runs on the next show; the first show also
        // refreshes, and the pending flag is always cleared afterwards.
        if (pendingRefresh || first) {
            presenter?.refresh()
        }
        pendingRefresh = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = FragmentBatchControlBinding.inflate(inflater).apply { viewBinding = this }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        this.rechargeTypeInfo =
            this.arguments?.getSerializable("RECHARGE_TYPE") as? RechargeTypeInfo

        // A missing or wrongly typed GROUP_INFO argument falls back to the all-devices group.
        this.groupInfo = arguments?.getSerializable("GROUP_INFO") as? DeviceGroupInfo ?: DeviceGroupInfo.allGroup

        // The observer is bound to the view lifecycle, so selection callbacks stop once the view
        // is destroyed.
        selectedIds.observe(viewLifecycleOwner, this)

        this.adapter = BatchControlAdapter(selectedIds)

        this.presenter = BatchControlPresenter(this.adapter!!, rechargeTypeInfo)
        this.presenter?.setGroupId(groupInfo.id)

        // The grid has three columns per row, laid out vertically.
        this.layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)

        // The skip filter returns true for header and footer positions, so those rows get no
        // spacing.
        val itemDecoration = SpaceItemDecoration()
            .setSpacing(8.intDpToPx(), 8.intDpToPx(), 16.intDpToPx(), 16.intDpToPx())
            .setSkipFilter { position ->
                isSelectable(this.adapter!!, position)
            }

        viewBinding.recyclerView.let {
            it.setItemAnimator(null)
            it.setLayoutManager(layoutManager)
            it.addItemDecoration(itemDecoration)
            it.setAdapter(this.adapter!!)
            it.setLoadMoreView(ClassicLoadMoreView(it.context))
            // Both lambdas read the presenter field when they run, not when they are set.
            it.setOnLoadMoreListener { loadMore(presenter!!) }
            it.setOnRefreshChecker { canRefresh(presenter!!) }
        }

        initializeView()
    }

    /**
     * 当选中的设备 ID 列表发生变化时回调此方法
     * @param list 当前选中的设备 ID 列表
     */
    override fun onChanged(list: List<String>?) {
        // Before the presenter exists, the total reported is 0.
        val total = presenter?.total ?: 0
        onSelectionChanged?.invoke(total, list ?: emptyList())
    }

    /**
     * 判断指定位置是否为头部或尾部项。
     *
     * @param adapter 当前的 RecyclerView Adapter。
     * @param position 目标项的绝对位置索引。
     * @return `true` 如果该位置是头部或尾部项。
     */
    private fun isSelectable(adapter: BatchControlAdapter, position: Int): Boolean {
        // The result is true only for header or footer positions, despite the method name.
        return adapter.isHeaderPosition(position) || adapter.isFooterPosition(position)
    }

    /**
     * 初始化 LoaderLayout 的状态视图，
     * 并为 presenter 设置列表加载回调。
     */
    private fun initializeView() {
        // 设置 LoaderLayout 的状态视图
        viewBinding.loaderLayout.setLoadingView(LoaderLayout.LoadingView(context))

        val emptyView = LoaderLayout.EmptyView(context)
        emptyView.setDescText("该分组下暂无云手机")
        viewBinding.loaderLayout.setEmptyView(emptyView)
        val errorView = LoaderLayout.ErrorView(context)
        // Retry simply runs a full refresh.
        errorView.setRetryListener { view -> onRetry(presenter!!, view) }
        viewBinding.loaderLayout.setErrorView(errorView)

        // 设置列表加载回调
        presenter!!.setListener(object : ListLoadCallback(
            loaderLayout = viewBinding.loaderLayout,
            recyclerView = viewBinding.recyclerView
        ) {

            override fun onRefreshComplete(isEmpty: Boolean, hasMore: Boolean) {
                super.onRefreshComplete(isEmpty, hasMore)
                // The list scrolls back to the first item after every load, empty or not.
                viewBinding.recyclerView.scrollToPosition(0)
                // 加载结束后，如果需要全选，则重新获取全部设备ID并全选
                if (selectAll && !isEmpty) {
                    // forceReload is true, so the IDs are fetched again for the reloaded list. The
                    // success and fail callbacks both reset selectAll, so this happens at most
                    // once after each group change.
                    setSelectAllStatus(true, true)
                }
            }
        })

        presenter?.attach(this)
    }

    /**
     * 加载更多数据。
     * 在RecyclerView滚动到底部时被调用。
     * @param presenter 数据处理或业务逻辑层
     */
    private fun loadMore(presenter: BatchControlPresenter) {
        presenter.loadMore()
    }

    /**
     * 刷新检查，返回 presenter 的 [BatchControlPresenter.isRefreshing]。
     * @param presenter 数据处理或业务逻辑层
     */
    private fun canRefresh(presenter: BatchControlPresenter): Boolean {
        return presenter.isRefreshing
    }

    /**
     * 当用户点击重试按钮时的回调方法，重新刷新数据。
     * @param presenter 数据处理或业务逻辑层
     * @param view 触发RetryListener的那个view
     */
    private fun onRetry(presenter: BatchControlPresenter, view: View) {
        presenter.refresh()
    }

    /**
     * 设置全选状态。
     *
     * 1. 调用 [loadAllDeviceIds] 获取所有ID（优先使用缓存）。
     * 2. 在回调中，按 [needSelectAll] 将所有ID或空列表放入 [selectedIds] LiveData 中。
     * 3. 调用 `refreshAll()` 来通知 Adapter 更新所有 item 的选中状态。
     * 4. 将 `selectAll` 标志位设为 false。
     * 获取失败时清空选中列表。
     */
    fun setSelectAllStatus(needSelectAll: Boolean, forceReload: Boolean = false) {
        // Both branches go through loadAllDeviceIds, so deselecting with an empty cache still
        // makes a request. For example, with 120 cached IDs, passing true stores a new 120-element
        // list and passing false stores an empty one.
        loadAllDeviceIds(forceReload, {
            if (needSelectAll) {
                // 将所有设备ID添加到选中列表
                selectedIds.value = mutableListOf<String>().apply {
                    // Copying keeps the selection intact when setGroupInfo later clears deviceIds.
                    addAll(it)
                }
            } else {
                selectedIds.value = mutableListOf()
            }

            // 通知 Adapter 数据已全部更新
            adapter?.refreshAll()

            // 重置标志位
            selectAll = false
        }, {
            // If the fetch fails, the selection is cleared rather than left partly set.
            selectedIds.value = mutableListOf()

            // 通知 Adapter 数据已全部更新
            adapter?.refreshAll()

            selectAll = false
        })
    }

    /**
     * Only stores the listener; it first fires on the next change to selectedIds.
     */
    fun setOnSelectionChanged(listener: ((total: Int, selectedIds: List<String>) -> Unit)?) {
        this.onSelectionChanged = listener
    }
}
