/*
 * Shows a paged list of device change records in a recycler view, with a loader layout for the
 * loading, empty and error states. onCreate builds one adapter and one presenter. The presenter
 * fills the adapter that the list displays. The list's load-more and refresh-check hooks and the
 * error view's retry all call that presenter. The presenter's listener is set and attach is called
 * before the first refresh.
 */
package com.zy16163.cloudphone.plugin.device.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.DeviceChangeHistoryBinding
import com.zy16163.cloudphone.core.ListLoadCallback
import com.zy16163.cloudphone.commonui.view.LoaderLayout
import com.zy16163.cloudphone.commonui.view.easyrv.ClassicLoadMoreView
import com.zy16163.cloudphone.plugin.device.adapter.DeviceChangeHistoryAdapter
import com.zy16163.cloudphone.plugin.device.presenter.DeviceChangeHistoryPresenter
import java.util.LinkedHashMap

@Route(path = "/device/DeviceChangeHistoryActivity")
class DeviceChangeHistoryActivity : BaseActivity() {
    val views: MutableMap<Int, View> = LinkedHashMap()
    private lateinit var viewBinding: DeviceChangeHistoryBinding

    private val tag = "DeviceChangeHistoryActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = DeviceChangeHistoryBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        getTitleBar()?.setTitle("设备更换记录")

        // The presenter gets the same adapter instance that is set on the recycler view, so its
        // results show up in this list.
        val deviceChangeHistoryAdapter = DeviceChangeHistoryAdapter(this)
        val deviceChangeHistoryPresenter = DeviceChangeHistoryPresenter(deviceChangeHistoryAdapter)
        // With no item animator, list updates appear without item animations.
        viewBinding.recyclerView.itemAnimator = null
        viewBinding.recyclerView.layoutManager = LinearLayoutManager(this@DeviceChangeHistoryActivity)
        viewBinding.recyclerView.setAdapter(deviceChangeHistoryAdapter)
        viewBinding.recyclerView.setLoadMoreView(ClassicLoadMoreView(viewBinding.recyclerView.context))
        viewBinding.recyclerView.setOnLoadMoreListener { loadMoreData(deviceChangeHistoryPresenter) }
        // Whenever the list asks, the answer is the presenter's current isRefreshing flag.
        viewBinding.recyclerView.setOnRefreshChecker { canRefresh(deviceChangeHistoryPresenter) }

        viewBinding.loaderLayout.setLoadingView(LoaderLayout.LoadingView(this))
        viewBinding.loaderLayout.setEmptyView(LoaderLayout.EmptyView(this).apply { setDescText("暂无历史记录") })
        viewBinding.loaderLayout.setErrorView(LoaderLayout.ErrorView(this))
            .setRetryCallback {
                // Retry from the error view runs the same refresh as the first load.
                refreshData(deviceChangeHistoryPresenter)
            }
        // The callback links the presenter's load results to both the loader layout and the list.
        deviceChangeHistoryPresenter.setListener(ListLoadCallback(loaderLayout = viewBinding.loaderLayout, recyclerView = viewBinding.recyclerView))
        deviceChangeHistoryPresenter.attach(this)
        deviceChangeHistoryPresenter.refresh()
    }

    /**
     * These helpers take the presenter as a parameter because it lives only as a local inside
     * onCreate, not as a field.
     */
    private fun loadMoreData(deviceChangeHistoryPresenter: DeviceChangeHistoryPresenter) {
        deviceChangeHistoryPresenter.loadMore()
    }

    private fun canRefresh(deviceChangeHistoryPresenter: DeviceChangeHistoryPresenter): Boolean {
        return deviceChangeHistoryPresenter.isRefreshing
    }

    private fun refreshData(deviceChangeHistoryPresenter: DeviceChangeHistoryPresenter) {
        deviceChangeHistoryPresenter.refresh()
    }

}
