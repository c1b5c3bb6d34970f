/*
 * Shows the devices of one group in a three-column grid where the user picks devices for a batch
 * change, and reports the picked ids and a selected count to whoever set a result callback. The
 * presenter loads pages into the adapter, and the adapter and this fragment share one live list of
 * selected ids. The fragment observes that list and forwards each change to the callback. The
 * presenter can only be told a new group once the view exists, so a group change made while hidden
 * waits for the next show.
 */
package com.zy16163.cloudphone.plugin.device.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.commonui.view.LoaderLayout
import com.zy16163.cloudphone.commonui.view.easyrv.ClassicLoadMoreView
import androidx.lifecycle.Observer as DeviceChangeListener
import com.zy16163.cloudphone.core.FragmentBatchChangeBinding
import com.zy16163.cloudphone.core.ListLoadCallback
import androidx.lifecycle.MutableLiveData as MutableValueLiveData
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.plugin.device.adapter.BatchChangeAdapter
import com.zy16163.cloudphone.plugin.device.presenter.BatchChangePresenter
import com.zy16163.cloudphone.plugin.export.BaseFragment

/**
 * Acts as the observer of the shared selection list, so onChanged runs on every new value posted
 * to it.
 */
class BatchChangeFragment : BaseFragment(), DeviceChangeListener<List<String>?> {

    private lateinit var viewBinding: FragmentBatchChangeBinding
    private var presenter: BatchChangePresenter? = null
    private var adapter: BatchChangeAdapter? = null
    private var layoutManager: GridLayoutManager? = null
    /**
     * Called with the presenter's selected count first and the current id list second.
     */
    private var resultCallback: ((Int, List<String>) -> Unit)? = null
    private var pendingRefresh = false
    /**
     * One-shot flag: while true, the next non-empty refresh copies the presenter's selection into
     * the shared list, and reloadData then clears it.
     */
    private var notDefaultGroup = false

    private var groupInfo: DeviceGroupInfo = DeviceGroupInfo()

    private val resultLiveData = MutableValueLiveData<List<String>>()

    /**
     * Clears the selection before switching groups, so no ids from the old group are reported;
     * calls before onViewCreated only store values, because presenter is still null.
     */
    fun setGroupInfo(groupInfo: DeviceGroupInfo) {
        this.groupInfo = groupInfo
        notDefaultGroup = !groupInfo.isDefaultGroup()
        resultLiveData.value = emptyList()
        presenter?.updateGroupId(groupInfo.id)
        if (isVisibleToUser()) {
            presenter?.refresh()
        } else {
            pendingRefresh = true
        }
    }

    override fun onVisible(first: Boolean) {
        // A deferred refresh runs on the next show, as does the first show; the flag is cleared
        // either way, so one group change triggers at most one deferred refresh.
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
        return FragmentBatchChangeBinding.inflate(inflater).also {
            viewBinding = it
        }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Reads the group from the "GROUP_INFO" argument; if it is missing or of another type, a
        // default DeviceGroupInfo is used instead.
        groupInfo = arguments?.getSerializable("GROUP_INFO") as? DeviceGroupInfo ?: DeviceGroupInfo()
        // Bound to the view lifecycle, so no callbacks arrive after the view is destroyed.
        resultLiveData.observe(viewLifecycleOwner, this)
        val operationAdapter = BatchChangeAdapter(resultLiveData)
        adapter = operationAdapter
        val operationPresenter = BatchChangePresenter(operationAdapter)
        presenter = operationPresenter
        operationPresenter.updateGroupId(groupInfo.id)
        layoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
        viewBinding.recyclerView.apply {
            itemAnimator = null
            this.layoutManager = this@BatchChangeFragment.layoutManager
            addItemDecoration(
                SpaceItemDecoration()
                    .setSpacing(8.intDpToPx(), 8.intDpToPx(), 16.intDpToPx(), 16.intDpToPx())
                    .setSkipFilter {
                        // Header and footer rows get no spacing, so only device cells are padded.
                        operationAdapter.isHeaderPosition(it) || operationAdapter.isFooterPosition(it)
                    }
            )
            setAdapter(operationAdapter)
            setLoadMoreView(ClassicLoadMoreView(context))
            setOnLoadMoreListener { operationPresenter.loadMore() }
            // Tells the list whether a refresh is already running.
            setOnRefreshChecker { operationPresenter.isRefreshing }
        }

        viewBinding.loaderLayout.apply {
            setLoadingView(LoaderLayout.LoadingView(this@BatchChangeFragment.context))
            setEmptyView(
                LoaderLayout.EmptyView(this@BatchChangeFragment.context).also {
                    // Empty-state text shown when the group has no devices.
                    it.setDescText("该分组下暂无云手机")
                }
            )
            setErrorView(
                LoaderLayout.ErrorView(this@BatchChangeFragment.context).also {
                    it.setRetryListener { operationPresenter.refresh() }
                }
            )
            operationPresenter.setListener(object :
                ListLoadCallback(null, this, viewBinding.recyclerView) {

                override fun onRefreshComplete(isEmpty: Boolean, hasMore: Boolean) {
                    super.onRefreshComplete(isEmpty, hasMore)
                    // Returns to the top after each refresh, so a new page of results is not shown
                    // part-scrolled.
                    viewBinding.recyclerView.scrollToPosition(0)
                    //非默认分组只在此同步一次选中列表
                    if (notDefaultGroup && !isEmpty) {
                        reloadData(true, true)
                    }
                }
            })
        }
        // Attached last, after the adapter, group id and load listener are all in place.
        operationPresenter.attach(this)
    }

    override fun onChanged(value: List<String>?) {
        // The count comes from the presenter, not from the size of value, so the two callback
        // arguments can differ.
        val selectedCount = presenter?.selectedCount ?: 0
        resultCallback?.invoke(selectedCount, value ?: emptyList())
    }

    fun reloadData(keepSelection: Boolean, forceRefresh: Boolean = false) {
        if (keepSelection) {
            // Copies the ids into a new list, so the value posted to observers is separate from
            // the presenter's own collection.
            val list = mutableListOf<String>().also {
                presenter?.selectedIds?.let { it1 -> it.addAll(it1) }
            }
            resultLiveData.value = list
        } else {
            resultLiveData.value = mutableListOf()
        }
        // Redraws every item, so check states follow the new selection.
        adapter?.refreshAll()
        notDefaultGroup = false
    }

    fun setResultCallback(callback: ((Int, List<String>) -> Unit)?) {
        resultCallback = callback
    }
}
