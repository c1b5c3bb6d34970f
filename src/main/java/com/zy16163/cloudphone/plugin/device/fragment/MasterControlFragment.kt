/*
 * Shows the devices named by the "DEVICE_IDS" argument as a three-column grid and reports which
 * one the user selects. The selection lives in the LiveData selectedDevice, which is handed to
 * DeviceAdapter; the fragment observes it and forwards each change to the callback set through
 * setSelectionListener. MasterControlPresenter fills the adapter. Its ListLoadCallback switches
 * the loader layout between loading, empty, error and content, and drives the recycler view's
 * load-more state. The first load starts only when the fragment first becomes visible, not when
 * the view is created.
 */
package com.zy16163.cloudphone.plugin.device.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.zy16163.cloudphone.core.DeviceAdapter
import androidx.lifecycle.Observer as DeviceChangeListener
import com.zy16163.cloudphone.core.FragmentMasterControlBinding
import com.zy16163.cloudphone.core.ListLoadCallback
import com.zy16163.cloudphone.core.Logger2
import androidx.lifecycle.MutableLiveData as ObservableData
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.commonui.view.LoaderLayout
import com.zy16163.cloudphone.commonui.view.easyrv.ClassicLoadMoreView
import com.zy16163.cloudphone.plugin.device.presenter.MasterControlPresenter
import com.zy16163.cloudphone.plugin.export.BaseFragment

/**
 * The fragment is itself the LiveData observer for selectedDevice, so each selection change
 * arrives in onChanged.
 */
internal class MasterControlFragment : BaseFragment(), DeviceChangeListener<DeviceInfo?> {
    private val tag = "MasterControlFragment"

    /**
     * This instance is shared with DeviceAdapter in onViewCreated. Any value posted to it reaches
     * onChanged while the view is alive.
     */
    private val selectedDevice = ObservableData<DeviceInfo>()
    private var deviceIds: List<String>? = null

    private var selectionListener: ((DeviceInfo?) -> Unit)? = null
    private var adapter: DeviceAdapter? = null
    private var layoutManager: GridLayoutManager? = null
    private var presenter: MasterControlPresenter? = null

    private lateinit var viewBinding: FragmentMasterControlBinding
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = FragmentMasterControlBinding.inflate(inflater)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing argument leaves this null, and the presenter then gets an empty list (see the
        // setDeviceIds call below).
        deviceIds = arguments?.getStringArrayList("DEVICE_IDS")

        // Observing with viewLifecycleOwner ends the observation when the view is destroyed. A
        // recreated view registers afresh, without stacking observers.
        selectedDevice.observe(viewLifecycleOwner, this)

        val adapter = DeviceAdapter(selectedDevice)
        this.adapter = adapter

        // Three columns, scrolling vertically, not reversed.
        val gridLayoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
        this.layoutManager = gridLayoutManager

        val masterControlPresenter = MasterControlPresenter(adapter)
        masterControlPresenter.setDeviceIds(deviceIds ?: emptyList())
        this.presenter = masterControlPresenter

        viewBinding.loaderLayout.setLoadingView(LoaderLayout.LoadingView(context))
        viewBinding.loaderLayout.setEmptyView(LoaderLayout.EmptyView(context).apply { setDescText("您还未选择主控云手机") })
        viewBinding.loaderLayout.setErrorView(LoaderLayout.ErrorView(context).apply {
            // Retry from the error view reruns the same refresh as the first load.
            setRetryListener { masterControlPresenter.refresh() }
        })

        viewBinding.recyclerView.apply {
            // With no item animator, item updates such as selection redraws change in place,
            // without animating.
            setItemAnimator(null)
            addItemDecoration(
                SpaceItemDecoration().setSpacing(
                    8.intDpToPx(), 8.intDpToPx(),
                    16.intDpToPx(), 16.intDpToPx(),
                )
            )
            setLoadMoreView(ClassicLoadMoreView(context))
            setLayoutManager(gridLayoutManager)
            setAdapter(adapter)
            setOnLoadMoreListener { masterControlPresenter.loadMore() }
            // Lets the list query whether the presenter is in the middle of a refresh.
            setOnRefreshChecker { masterControlPresenter.isRefreshing }
        }

        masterControlPresenter.setListener(object : ListLoadCallback(
            loaderLayout = viewBinding.loaderLayout,
            recyclerView = viewBinding.recyclerView
        ) {
            override fun onRefreshComplete(isEmpty: Boolean, hasMore: Boolean) {
                super.onRefreshComplete(isEmpty, hasMore)
                // After every refresh, jump back to the top so the reloaded first items are shown.
                viewBinding.recyclerView.scrollToPosition(0)
            }
        })

        // Attach runs last, after the views, the adapter and the listener are all set up.
        masterControlPresenter.attach(this)
    }

    /**
     * The value may be null. It is logged and passed on to the listener unchanged; nothing happens
     * if no listener is set.
     */
    override fun onChanged(info: DeviceInfo?) {
        Logger2.info(tag, "selected device did change to ${info?.name}")
        selectionListener?.invoke(info)
    }

    override fun onVisible(first: Boolean) {
        // Later shows keep the list already loaded and do not reload it.
        if (first) {
            // The list is loaded on the first show after the view is created.
            presenter?.refresh()
        }
    }

    /**
     * Only one listener is held, so a later call replaces the earlier one, and null removes it.
     */
    fun setSelectionListener(listener: ((DeviceInfo?) -> Unit)?) {
        this.selectionListener = listener
    }
}
