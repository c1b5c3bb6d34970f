/*
 * Shows a screen for picking one cloud phone from a device group, with the device list paged
 * through a presenter that is given the list adapter. During creation the list, the loader states
 * and the group picker are wired up. A coroutine then observes the selected group, sets it to the
 * all-devices group and fetches the groups from the device service. Each change of the selected
 * group updates the title text and the group list, passes the group id to the presenter and
 * refreshes it. The nested callback extends the shared list callback and scrolls back to the top
 * after each refresh.
 */
package com.zy16163.cloudphone.plugin.device.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.DeviceService
import com.zy16163.cloudphone.core.ListLoadCallback
import com.zy16163.cloudphone.core.ListPageBinding
import androidx.lifecycle.MutableLiveData as MutableValueLiveData
import com.alibaba.android.arouter.launcher.ARouter as Router
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.commonui.view.LoaderLayout
import com.zy16163.cloudphone.commonui.view.easyrv.ClassicLoadMoreView
import com.zy16163.cloudphone.commonui.view.easyrv.EasyRecyclerView
import com.zy16163.cloudphone.plugin.device.adapter.ProxyDeviceAdapter
import com.zy16163.cloudphone.plugin.device.presenter.ProxyDevicePresenter
import com.zy16163.cloudphone.core.report

/**
 * IP代理购买 -> 选择设备 页面
 *
 */
@Route(path = "/device/ProxyPurchaseDeviceSelectActivity")
class ProxyDeviceActivity : BaseActivity() {

    private lateinit var binding: ListPageBinding
    private lateinit var adapter: ProxyDeviceAdapter
    private lateinit var presenter: ProxyDevicePresenter

    /**
     * Holds the current group. Writing it runs showGroup through the observer registered in
     * onCreate, so every code path that sets it also reloads the list.
     */
    private val selectedGroup = MutableValueLiveData<DeviceGroupInfo>()

    override fun setupActionBar(actionBar: ActionBar, container: View) {
        super.setupActionBar(actionBar, container)
        actionBar.elevation = 0f
        getTitleBar()?.setTitle("IP代理")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ListPageBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }

        adapter = ProxyDeviceAdapter()
        // The presenter takes the adapter, so the adapter has to be built first.
        presenter = ProxyDevicePresenter(adapter)

        // Tapping the content frame expands or collapses the group list.
        binding.contentFrame.setOnClickListener {
            toggleGroupList()
        }

        binding.recyclerView.apply {
            itemAnimator = null
            layoutManager = LinearLayoutManager(this@ProxyDeviceActivity)
            addItemDecoration(
                SpaceItemDecoration().setSpacing(16.intDpToPx(), 16.intDpToPx())
            )
            setAdapter(this@ProxyDeviceActivity.adapter)
            setLoadMoreView(ClassicLoadMoreView(context))
            // Further pages are requested through presenter.loadMore when the list reaches its
            // load-more view.
            setOnLoadMoreListener {
                presenter.loadMore()
            }
        }

        binding.loaderLayout.apply {
            setLoadingView(LoaderLayout.LoadingView(this@ProxyDeviceActivity))
            setEmptyView(LoaderLayout.EmptyView(this@ProxyDeviceActivity).apply {
                setDescText("该分组下暂无云手机")
            })
            setErrorView(LoaderLayout.ErrorView(this@ProxyDeviceActivity))
            // A retry from the error view reruns presenter.refresh for whatever group id the
            // presenter currently holds.
            setRetryCallback {
                presenter.refresh()
            }
        }

        // The title text opens the batch selection screen by its route path.
        binding.titleText.setOnClickListener {
            Router.getInstance().build("/device/ProxyPurchaseDeviceBatchSelectActivity")
                .navigation(this)
        }

        // The callback is given this page's loader and list, so refresh and paging results update
        // these views.
        presenter.setListener(
            ProxyDeviceListPresenter(binding, binding.loaderLayout, binding.recyclerView)
        )
        presenter.attach(this)

        lifecycleScope.launchWhenCreated {

            // The observer is registered before the value is set, so the initial all-devices group
            // reaches showGroup and starts the first load even if the group fetch below fails.
            selectedGroup.observe(this@ProxyDeviceActivity) {
                showGroup(it)
            }

            selectedGroup.value = DeviceGroupInfo.allGroup

            val deviceService = ServiceLocator.get(
                "device",
                DeviceService::class.java
            )

            // 获取分组数据
            val origin = deviceService.getAllGroups(forceRefresh = false)
            // On Failure or ErrorResult a toast is shown and the coroutine returns, leaving the
            // group list unconfigured while the all-devices list stays loaded.
            if (origin is ApiResult.Failure) {
                origin.report()
                ToastUtils.showToastText(origin.message)
                return@launchWhenCreated
            }
            if (origin is ApiResult.ErrorResult) {
                ApiErrorHelper.handle(origin)
                ToastUtils.showToastText(ApiErrorHelper.message(origin))
                return@launchWhenCreated
            }
            // Success is treated as the only remaining result kind here.
            val groups = (origin as ApiResult.Success).data

            // 处理分组
            binding.groupList.apply {
                setShowCallback {
                    // The selected state of emptyText follows whether the group list is shown.
                    binding.emptyText.isSelected = it
                }
                setSelectListener {
                    // Picking the group that is already selected is ignored, so the same list is
                    // not reloaded.
                    if (selectedGroup.value?.id != it.id) {
                        selectedGroup.value = it
                    }
                }
                setGroups(groups, true, "暂不支持购买IP代理")
                // Highlights the group held in selectedGroup, which is the all-devices group
                // unless the user has already changed it.
                setSelectedId(selectedGroup.value?.id)
            }
        }
    }

    private fun showGroup(group: DeviceGroupInfo) {
        binding.emptyText.text = group.name
        binding.groupList.setSelectedId(group.id)
        // The group id is set before refresh so that the reload queries the new group.
        presenter.setDeviceGroupId(group.id)
        presenter.refresh()
    }

    private fun toggleGroupList() {
        binding.groupList.toggleExpanded()
    }

    class ProxyDeviceListPresenter(
        private val binding: ListPageBinding,
        loader: LoaderLayout,
        recyclerView: EasyRecyclerView?
    ) : ListLoadCallback(
        loaderLayout = loader, recyclerView = recyclerView
    ) {
        /**
         * After the base callback handles the result, the list jumps to position 0, so a newly
         * chosen group's devices start at the top instead of at the previous scroll offset.
         */
        override fun onRefreshComplete(isEmpty: Boolean, hasMore: Boolean) {
            super.onRefreshComplete(isEmpty, hasMore)

            // 置顶列表
            binding.recyclerView.scrollToPosition(0)
        }
    }
}
