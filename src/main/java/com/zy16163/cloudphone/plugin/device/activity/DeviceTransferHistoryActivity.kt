/*
 * Shows a paged list of device transfer records, where TransferHistoryPresenter loads pages into
 * DeviceTransferHistoryAdapter and reports each result through ListLoadCallback to the loader
 * layout and list. Tapping a record sends an analytics event and opens
 * DeviceTransferHistoryDetailActivity with that record as an extra. Everything is wired inside
 * onCreate, and the listener is set and the presenter attached before the first refresh starts
 * loading.
 */
package com.zy16163.cloudphone.plugin.device.activity

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.commonui.view.LoaderLayout
import com.zy16163.cloudphone.commonui.view.easyrv.ClassicLoadMoreView
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.ActivityTransferHistoryBinding
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.ListLoadCallback
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.StringRes3
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.plugin.device.adapter.DeviceTransferHistoryAdapter
import com.zy16163.cloudphone.plugin.device.presenter.TransferHistoryPresenter

@Route(path = "/device/DeviceTransferHistoryActivity")
class DeviceTransferHistoryActivity : BaseActivity() {
    lateinit var viewBinding: ActivityTransferHistoryBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivityTransferHistoryBinding.inflate(layoutInflater)
        setContentView(viewBinding.getRoot())
        // The click handler sends the record id, or an empty string when it is null, and passes
        // the record under "TRANSFER_HISTORY_INFO", the key the detail screen reads.
        val adapter = DeviceTransferHistoryAdapter { info ->
            ServiceLocator[Analytics3::class.java]
                .trackEvent("device_transfer_record_detail", mapOf("id" to (info.id ?: "")))
            val intent = Intent(this, DeviceTransferHistoryDetailActivity::class.java).apply {
                putExtra("TRANSFER_HISTORY_INFO", info)
            }
            startActivity(intent)
        }
        // The presenter receives the adapter so that loaded pages go straight into it.
        val presenter = TransferHistoryPresenter(adapter)
        supportActionBar?.setTitle(StringRes3.transferRecordTitle.getStringRes())
        viewBinding.loaderLayout.setLoadingView(LoaderLayout.LoadingView(this))
        viewBinding.loaderLayout.setEmptyView(LoaderLayout.EmptyView(this).apply {
            setDescText("暂无转移记录")
        })
        // Retrying from the error view starts the same refresh used on first entry.
        viewBinding.loaderLayout.setErrorView(LoaderLayout.ErrorView(this))
            .setRetryCallback { presenter.refresh() }
        viewBinding.recyclerView.apply {
            // A null animator means adapter updates show without item animations.
            itemAnimator = null
            layoutManager = LinearLayoutManager(this@DeviceTransferHistoryActivity)
            setAdapter(adapter)
            setLoadMoreView(ClassicLoadMoreView(context))
            // Scrolling to the end asks for the next page, and the refresh checker reports whether
            // a refresh is still in progress.
            setOnLoadMoreListener { presenter.loadMore() }
            setOnRefreshChecker { presenter.isRefreshing }
        }
        // This must be set before refresh below, so the first load result reaches the loader
        // layout.
        presenter.setListener(
            ListLoadCallback(loaderLayout = viewBinding.loaderLayout, recyclerView = viewBinding.recyclerView)
        )
        presenter.attach(this)
        presenter.refresh()
    }
}
