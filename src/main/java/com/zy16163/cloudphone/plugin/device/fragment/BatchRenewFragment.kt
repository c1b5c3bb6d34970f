/*
 * Shows a group's cloud phones as a paged three-column grid for batch renewal, with the selected
 * DeviceInfo objects held in a LiveData whose every change is passed on to a SelectionCallback.
 * The group id comes only from the GROUP_ID argument, read in onViewCreated, which also builds the
 * adapter and presenter and wires them to the list and loader views. The presenter fills and pages
 * the adapter, and the first show triggers the initial refresh. There is no select-all or group
 * switching, so the selection changes only through the adapter.
 */
package com.zy16163.cloudphone.plugin.device.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zy16163.cloudphone.api.data.RechargeTypeInfo
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.commonui.view.LoaderLayout
import com.zy16163.cloudphone.commonui.view.easyrv.ClassicLoadMoreView
import androidx.lifecycle.Observer as DeviceChangeListener
import com.zy16163.cloudphone.core.FragmentBatchControlBinding
import com.zy16163.cloudphone.core.ListLoadCallback
import androidx.lifecycle.MutableLiveData as MutableValueLiveData
import com.zy16163.cloudphone.core.SelectionCallback
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.plugin.device.adapter.BatchRenewAdapter
import com.zy16163.cloudphone.plugin.device.presenter.BatchOperationPresenter
import com.zy16163.cloudphone.plugin.export.BaseFragment

class BatchRenewFragment : BaseFragment(), DeviceChangeListener<List<DeviceInfo>> {
    private lateinit var viewBinding: FragmentBatchControlBinding
    private var presenter: BatchOperationPresenter? = null
    private var adapter: BatchRenewAdapter? = null
    private var layoutManager: GridLayoutManager? = null
    private var rechargeTypeInfo: RechargeTypeInfo? = null
    private var hasGroupId = false
    private var selectionCallback: SelectionCallback<List<DeviceInfo>>? = null
    private var pendingRefresh = false

    /**
     * Defaults to the all-devices group unless the GROUP_ID argument supplies a string.
     */
    private var groupId = DeviceGroupInfo.allGroupId
    /**
     * Selection shared with the adapter and observed by this fragment.
     */
    private val selectedDevicesData = MutableValueLiveData<List<DeviceInfo>>()

    /**
     * A refresh runs when one is pending or on the first show. Nothing in this
     * class sets pendingRefresh, so here it only matters through its initial false value.
     */
    override fun onVisible(first: Boolean) {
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
        rechargeTypeInfo = arguments?.getSerializable("RECHARGE_TYPE") as? RechargeTypeInfo
        // A GROUP_ID key holding null or a non-string still sets hasGroupId, while groupId below
        // keeps allGroupId; for example, a null value shows the per-group empty text over the
        // all-devices list.
        hasGroupId = arguments?.containsKey("GROUP_ID") ?: hasGroupId
        groupId = arguments?.getString("GROUP_ID") ?: groupId

        // Bound to viewLifecycleOwner, so forwarding stops when the view is destroyed.
        selectedDevicesData.observe(viewLifecycleOwner, this)
        adapter = BatchRenewAdapter(selectedDevicesData)
        // The presenter must know the group before onVisible's first refresh.
        presenter = BatchOperationPresenter(adapter!!, rechargeTypeInfo).apply {  setGroupId(groupId) }
        layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        viewBinding.recyclerView.apply {
            // With no item animator, list updates are not animated.
            itemAnimator = null
            layoutManager = this@BatchRenewFragment.layoutManager
            addItemDecoration(
                SpaceItemDecoration()
                    .setSpacing(8.intDpToPx(), 8.intDpToPx(), 16.intDpToPx(), 16.intDpToPx())
                    .setSkipFilter(object : SpaceItemDecoration.Filter {
                        override fun check(position: Int): Boolean {
                            // Reports header and footer positions to the decoration's skip filter.
                            return isSelectableAt(this@BatchRenewFragment.adapter!!, position)
                        }
                    })
            )
            adapter = this@BatchRenewFragment.adapter
            setLoadMoreView(ClassicLoadMoreView(context))
            setOnLoadMoreListener { loadMore(presenter!!) }
            // The refresh checker returns the presenter's isRefreshing state.
            setOnRefreshChecker { canRefresh(presenter!!) }
        }
        viewBinding.loaderLayout.apply {
            setLoadingView(LoaderLayout.LoadingView(this@BatchRenewFragment.context))
            setEmptyView(
                LoaderLayout.EmptyView(this@BatchRenewFragment.context).apply {
                    // The empty text depends on whether the GROUP_ID key is present, not on its
                    // value.
                    if (hasGroupId) {
                        setDescText("该分组下暂无云手机")
                    } else {
                        setDescText("您暂无该版本的云手机")
                    }
                }
            )
            setErrorView(
                LoaderLayout.ErrorView(this@BatchRenewFragment.context).apply {
                    setRetryListener {
                        retryLoad(presenter!!, it)
                    }
                }
            )
        }
        presenter!!.setListener(object : ListLoadCallback(loaderLayout = viewBinding.loaderLayout, recyclerView = viewBinding.recyclerView) {
            override fun onRefreshComplete(isEmpty: Boolean, hasMore: Boolean) {
                super.onRefreshComplete(isEmpty, hasMore)
                // Each completed refresh scrolls back to the top, with no automatic selection.
                viewBinding.recyclerView.scrollToPosition(0)
            }
        })
        // Attached last, once the listener and views exist.
        presenter!!.attach(this)
    }

    private fun isSelectableAt(operationAdapter: BatchRenewAdapter, i: Int): Boolean {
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
     * Sends the current selection again, which stays null until the adapter publishes a value.
     */
    fun notifySelectedDevices() {
        selectionCallback?.onSelectionChanged(selectedDevicesData.value)
    }

    override fun onChanged(value: List<DeviceInfo>) {
        selectionCallback?.onSelectionChanged(value)
    }

    /**
     * Passing null stops all forwarding of selection changes.
     */
    fun setSelectionCallback(callback: SelectionCallback<List<DeviceInfo>>?) {
        selectionCallback = callback
    }
}
