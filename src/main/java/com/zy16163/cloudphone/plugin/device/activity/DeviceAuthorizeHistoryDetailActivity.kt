/*
 * Shows a paged list of authorization records for one order and lets the user cancel a single
 * record. onCreate reads the order id and flag from the intent, then builds the adapter, whose
 * cancel callback runs cancelRecord. It also builds the presenter, which holds that adapter and
 * loads pages into it. The recycler's load-more and the refresh layout's pull-to-refresh both call
 * into the presenter. The presenter's listener is set and the presenter is attached before the
 * first refresh is requested.
 */
package com.zy16163.cloudphone.plugin.device.activity

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.api.device.data.AuthorizeRecordInfo
import com.zy16163.cloudphone.commonui.view.easyrv.ClassicLoadMoreView
import com.zy16163.cloudphone.core.ActivityDeviceAuthorizeHistoryDetailBinding
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.ListLoadCallback
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.plugin.device.adapter.DeviceAuthorizeHistoryDetailAdapter
import com.zy16163.cloudphone.plugin.device.presenter.AuthorizeHistoryDetailPresenter

@Route(path = "/device/DeviceAuthorizeHistoryDetailActivity")
class DeviceAuthorizeHistoryDetailActivity : BaseActivity() {
    private lateinit var viewBinding: ActivityDeviceAuthorizeHistoryDetailBinding

    private var adapter: DeviceAuthorizeHistoryDetailAdapter? = null
    private lateinit var presenter: AuthorizeHistoryDetailPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding =
            ActivityDeviceAuthorizeHistoryDetailBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        getTitleBar()?.setTitle("授权记录")
        val intent = intent
        // A missing or empty order id closes the screen before any list or presenter is created; a
        // missing flag reads as false.
        val orderId = intent.getStringExtra("AUTHORIZE_ORDER_ID")
        val isAuthorized = intent.getBooleanExtra("BE_AUTHORIZED_FLAG", false)
        if (orderId.isNullOrEmpty()) {
            finish()
            return
        }
        // The same flag goes to both the adapter and the presenter, so row rendering and record
        // loading follow the same authorized/not-authorized mode.
        val adapter = DeviceAuthorizeHistoryDetailAdapter(
            isAuthorized,
        ) { record ->
            // cancel record
            cancelRecord(record)
        }
        this.adapter = adapter
        val presenter = AuthorizeHistoryDetailPresenter(isAuthorized, orderId, adapter)
        this.presenter = presenter

        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        viewBinding.recyclerView.apply {
            itemAnimator = null
            this.layoutManager = layoutManager
            setAdapter(adapter)
            setLoadMoreView(ClassicLoadMoreView(context))

            // Paging is driven entirely by the presenter; the activity only forwards the
            // recycler's load-more trigger.
            setOnLoadMoreListener { loadMore(presenter) }
            // Whether a refresh may start is decided by the presenter's current isRefreshing
            // state.
            setOnRefreshChecker { canRefresh(presenter) }
            addItemDecoration(
                SpaceItemDecoration()
                    .setSpacing(0, 0, 16.intDpToPx(), 16.intDpToPx())
            )
        }
        viewBinding.refreshLayout.apply {
            setHeaderHeight(60f)
            // With a 60 header height and a max drag rate of 2, the header can be pulled to about
            // twice its height (120).
            setHeaderMaxDragRate(2f)
            setOnRefreshListener { refreshRecords(presenter, it) }
        }
        presenter.setListener(
            ListLoadCallback(
                viewBinding.refreshLayout, recyclerView = viewBinding.recyclerView
            )
        )
        presenter.attach(this)
        // The first page is requested only after the listener is set and the presenter is
        // attached, so the result has somewhere to go.
        presenter.refresh()
    }

    /**
     * Runs the cancel request in lifecycleScope, so it stops if the activity is destroyed. A null
     * record id is sent as an empty string.
     */
    private fun cancelRecord(record: AuthorizeRecordInfo) {
        this.lifecycleScope.launch {
            val apiResult = ServiceLocator.get(DeviceApi::class.java)
                .cancelAuthorize(
                    mapOf("accredit_record_id" to (record.id ?: ""))
                )
            if (apiResult is ApiResult.Success) {
                ToastUtils.showToastText("取消操作成功")
                // On success the record object is changed in place (canceled flag plus the
                // server's cancel time), and the adapter is asked to redraw it.
                record.canceled = true
                val data = apiResult.data
                record.cancelTime = data.cancelTime
                adapter?.updateRecord(record)
            } else {
                val message = when (apiResult) {
                    is ApiResult.ErrorResult -> {
                        // ErrorResult is passed through ApiErrorHelper.check before its message is
                        // read; Failure uses its own message; any other result type gives a null
                        // message.
                        ApiErrorHelper.check(apiResult)
                        ApiErrorHelper.message(apiResult)
                    }

                    is ApiResult.Failure -> {
                        apiResult.message
                    }

                    else -> null
                }
                ToastUtils.showToastText(message)
            }
        }
    }

    private fun loadMore(presenter: AuthorizeHistoryDetailPresenter) {
        presenter.loadMore()
    }

    private fun canRefresh(presenter: AuthorizeHistoryDetailPresenter): Boolean {
        return presenter.isRefreshing
    }

    private fun refreshRecords(presenter: AuthorizeHistoryDetailPresenter, rl: RefreshLayout) {
        presenter.refresh()
    }

}
