/*
 * Shows a device group's cloud phones as a paged three-column grid for a batch operation, and
 * tracks the selected device ids in a LiveData whose every change the fragment forwards to a
 * SelectionCallback. onViewCreated reads the recharge type and group from arguments, then builds
 * the adapter and presenter and wires them to the list and loader views; the presenter fills and
 * pages the adapter. setDeviceGroup swaps the group and refreshes now or on the next show.
 * Select-all fetches every id of the group through DeviceApi2 once, caches it in
 * selectedDeviceIds, and reuses it until the group changes or a caller asks to clear it.
 */
package com.zy16163.cloudphone.plugin.device.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zy16163.cloudphone.api.data.RechargeTypeInfo
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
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
import com.zy16163.cloudphone.core.SelectionCallback
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.plugin.device.adapter.BatchOperationAdapter
import com.zy16163.cloudphone.plugin.device.presenter.BatchOperationPresenter
import com.zy16163.cloudphone.plugin.export.BaseFragment

class BatchOperationFragment : BaseFragment(), DeviceChangeListener<List<String>> {
    private lateinit var viewBinding: FragmentBatchControlBinding
    private var presenter: BatchOperationPresenter? = null
    private var adapter: BatchOperationAdapter? = null
    private var layoutManager: GridLayoutManager? = null
    private var rechargeTypeInfo: RechargeTypeInfo? = null
    private var hasGroupId = false
    private var selectionCallback: SelectionCallback<List<String>>? = null
    /**
     * Set by setDeviceGroup while the fragment is hidden and consumed by onVisible.
     */
    private var pendingRefresh = false
    /**
     * One-shot flag: true after setDeviceGroup picks a non-default group, and cleared once a
     * select-all finishes, on success or error, so only the first non-empty refresh after the
     * switch selects everything.
     */
    private var notDefaultGroup = false

    private var groupInfo: DeviceGroupInfo = DeviceGroupInfo.allGroup
    /**
     * Current selection, handed to the adapter and observed by this fragment, which passes each
     * emitted list to selectionCallback.
     */
    private val selectedDeviceIdsData = MutableValueLiveData<List<String>>()
    /**
     * Cache of all device ids in the current group, filled only by loadAllDeviceIds.
     */
    private val selectedDeviceIds = mutableListOf<String>()

    /**
     * onSuccess receives the cache list itself rather than a copy, so callers copy it before
     * publishing it as the selection.
     */
    private fun loadAllDeviceIds(clearCache: Boolean, onSuccess: ((List<String>) -> Unit)?, onError: (() -> Unit)?) {
        if (clearCache) {
            selectedDeviceIds.clear()
        }
        // Ids already fetched for this group are reused until a reload is requested
        if (selectedDeviceIds.isNotEmpty()) {
            onSuccess?.invoke(selectedDeviceIds)
            return
        }
        val loadingDialog = activity?.let { DialogHelper.showLoading(it, canBack = false) }
        loadingDialog?.show()
        // The request starts and resumes only while the lifecycle is at least RESUMED, so a hidden
        // or paused fragment delays it.
        lifecycleScope.launchWhenResumed {
            when (
                val result = ServiceLocator.get("device", DeviceApi2::class.java).listDevices(
                    groupId = groupInfo.id
                )
            ) {
                is ApiResult.Success -> {
                    val deviceIds = result.data
                    // The cache was empty when this request started, so after it fills, later
                    // calls return these ids without a network call.
                    selectedDeviceIds.addAll(deviceIds)
                    onSuccess?.invoke(selectedDeviceIds)
                    loadingDialog?.dismiss()
                }

                is ApiResult.Failure -> {
                    // The loading dialog is dismissed on every outcome, and onError runs before
                    // the toast.
                    onError?.invoke()
                    loadingDialog?.dismiss()
                    ToastUtils.showToastText(result.message)
                }

                is ApiResult.ErrorResult -> {
                    // ErrorResult has its text built by ApiErrorHelper, while Failure shows its
                    // own message.
                    val message = ApiErrorHelper.message(result)
                    onError?.invoke()
                    loadingDialog?.dismiss()
                    ToastUtils.showToastText(message)
                }
            }
        }
    }

    /**
     * Clears the id cache and publishes an empty selection before refreshing, so the old group's
     * ids are never offered as the new group's selection.
     */
    fun setDeviceGroup(groupInfo: DeviceGroupInfo) {
        this.groupInfo = groupInfo
        notDefaultGroup = !groupInfo.isDefaultGroup()
        selectedDeviceIds.clear()
        selectedDeviceIdsData.value = emptyList()
        presenter?.setGroupId(groupInfo.id)
        if (isVisibleToUser()) {
            presenter?.refresh()
        } else {
            pendingRefresh = true
        }
    }

    override fun onVisible(first: Boolean) {
        // The next show refreshes the list when a refresh is pending. Otherwise only the first
        // show refreshes it. The pending flag is always cleared afterwards.
        if (pendingRefresh || first) {
            presenter?.refresh()
        }
        pendingRefresh = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = FragmentBatchControlBinding.inflate(inflater)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // hasGroupId depends only on whether GROUP_ID is present, not on its value, and only picks
        // the empty-state text.
        rechargeTypeInfo = arguments?.getSerializable("RECHARGE_TYPE") as? RechargeTypeInfo
        hasGroupId = arguments?.containsKey("GROUP_ID") ?: hasGroupId
        groupInfo =
            arguments?.getSerializable("GROUP_INFO") as? DeviceGroupInfo ?: DeviceGroupInfo.allGroup

        // Bound to viewLifecycleOwner, so forwarding stops when the view is destroyed.
        selectedDeviceIdsData.observe(viewLifecycleOwner, this)
        adapter = BatchOperationAdapter(selectedDeviceIdsData)
        presenter = BatchOperationPresenter(adapter!!, rechargeTypeInfo).apply {
            setGroupId(groupInfo.id)
        }
        layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)

        viewBinding.recyclerView.apply {
            // With no item animator, refreshAll redraws the grid without change animations.
            itemAnimator = null
            layoutManager = this@BatchOperationFragment.layoutManager
            addItemDecoration(
                SpaceItemDecoration()
                    .setSpacing(
                        8.intDpToPx(),
                        8.intDpToPx(), 16.intDpToPx(), 16.intDpToPx()
                    )
                    .setSkipFilter(object : SpaceItemDecoration.Filter {
                        // Reports header and footer positions to the decoration's skip filter.
                        override fun check(position: Int): Boolean {
                            return isSelectableAt(this@BatchOperationFragment.adapter!!, position)
                        }
                    })
            )
            adapter = this@BatchOperationFragment.adapter
            setLoadMoreView(ClassicLoadMoreView(context))
            setOnLoadMoreListener { loadMore(presenter!!) }
            // The refresh checker returns the presenter's isRefreshing state.
            setOnRefreshChecker { canRefresh(presenter!!) }
        }
        viewBinding.loaderLayout.apply {
            setLoadingView(LoaderLayout.LoadingView(this@BatchOperationFragment.context))
            setEmptyView(
                LoaderLayout.EmptyView(this@BatchOperationFragment.context).apply {
                    if (hasGroupId) {
                        setDescText("该分组下暂无云手机")
                    } else {
                        setDescText("您暂无该版本的云手机")
                    }
                }
            )
            setErrorView(
                LoaderLayout.ErrorView(this@BatchOperationFragment.context).apply {
                    setRetryListener {
                        retryLoad(presenter!!, it)
                    }
                }
            )
        }
        presenter!!.setListener(object :
            ListLoadCallback(
                loaderLayout = viewBinding.loaderLayout,
                recyclerView = viewBinding.recyclerView
            ) {
            // After each refresh the list jumps to the top, and for a freshly chosen non-default
            // group with items, everything is selected using a cleared cache, so the ids are
            // fetched again.
            override fun onRefreshComplete(isEmpty: Boolean, hasMore: Boolean) {
                super.onRefreshComplete(isEmpty, hasMore)
                viewBinding.recyclerView.scrollToPosition(0)
                if (notDefaultGroup && !isEmpty) {
                    setSelectAllStatus(true, true)
                }
            }
        })
        // Attached last, once the listener and views exist.
        presenter!!.attach(this)
    }

    private fun isSelectableAt(operationAdapter: BatchOperationAdapter, i: Int): Boolean {
        return operationAdapter.isHeaderPosition(i) || operationAdapter.isFooterPosition(i)
    }

    private fun loadMore(operationPresenter: BatchOperationPresenter) {
        operationPresenter.loadMore()
    }

    private fun canRefresh(operationPresenter: BatchOperationPresenter): Boolean {
        return operationPresenter.isRefreshing
    }

    private fun retryLoad(operationPresenter: BatchOperationPresenter, view: View) {
        operationPresenter.refresh()
    }

    /**
     * Sends the current selection again, which is null until a value has been published.
     */
    fun notifySelectedIds(){
        selectionCallback?.onSelectionChanged(selectedDeviceIdsData.value)
    }

    override fun onChanged(value: List<String>) {
        selectionCallback?.onSelectionChanged(value)
    }

    /**
     * Loads the ids even when deselecting; for example, with 12 cached ids, (true, false)
     * publishes a fresh copy of the 12, and (false, false) publishes an empty list. A failed load
     * always publishes an empty list.
     */
    fun setSelectAllStatus(selectAll: Boolean, clearCache: Boolean) {
        loadAllDeviceIds(clearCache, onSuccess = {
            if (selectAll) {
                selectedDeviceIdsData.value = mutableListOf<String>().apply {
                    addAll(it)
                }
            } else {
                selectedDeviceIdsData.value = mutableListOf()
            }
            adapter?.refreshAll()
            notDefaultGroup = false
        }, onError = {
            selectedDeviceIdsData.value = mutableListOf()
            adapter?.refreshAll()
            notDefaultGroup = false
        })
    }

    fun setSelectionCallback(callback: SelectionCallback<List<String>>) {
        selectionCallback = callback
    }

    /**
     * Null until setDeviceGroup or a select-all has published a value.
     */
    fun currentSelectedIds(): List<String>? {
        return selectedDeviceIdsData.value
    }
}
