/*
 * Shows the user's past orders in a paged list, using an adapter that a presenter fills. The
 * presenter is the single source of data: load-more, the refresh checker and the error view's
 * retry all call back into it. Load results reach the screen through a ListLoadCallback, which
 * drives the loader layout's loading, empty and error views and the recycler view. The listener is
 * set and the presenter attached before the first refresh, so the initial load has somewhere to
 * report.
 */
package com.zy16163.cloudphone.plugin.mine.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.zy16163.cloudphone.core.ActivityHistoryOrderBinding
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.ListLoadCallback
import com.zy16163.cloudphone.core.Strings
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.commonui.view.LoaderLayout
import com.zy16163.cloudphone.commonui.view.easyrv.ClassicLoadMoreView
import com.zy16163.cloudphone.plugin.mine.adapter.HistoryOrderAdapter
import com.zy16163.cloudphone.plugin.mine.presenter.HistoryOrderListPresenter

class HistoryOrderActivity : BaseActivity() {
    private val TAG = "HistoryOrderActivity"
    private lateinit var binding: ActivityHistoryOrderBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHistoryOrderBinding.inflate(layoutInflater)
        setContentView(binding.root)

        getTitleBar()?.title = Strings.history_order_title.getStringRes()

        // The same adapter instance goes to the presenter and the recycler view, so the rows the
        // presenter loads are the rows shown.
        val adapter = HistoryOrderAdapter(this)
        val presenter = HistoryOrderListPresenter(adapter)
        binding.recyclerView.apply {
            // With item animations off, rows appended by load-more show up without animating.
            itemAnimator = null
            layoutManager = LinearLayoutManager(this@HistoryOrderActivity)
            setAdapter(adapter)
            setLoadMoreView(ClassicLoadMoreView(this.context))
            setOnLoadMoreListener { loadMoreData(presenter) }
            // The checker returns the presenter's isRefreshing flag as it stands at each check.
            setOnRefreshChecker { canRefresh(presenter) }
        }

        binding.loaderLayout.apply {
            setLoadingView(LoaderLayout.LoadingView(this@HistoryOrderActivity))
            setEmptyView(LoaderLayout.EmptyView(this@HistoryOrderActivity).apply {
                setDescText("暂无历史记录")
            })
            // Retry from the error view runs the same full refresh as the first load, not a
            // load-more.
            setErrorView(LoaderLayout.ErrorView(this@HistoryOrderActivity))
                .setRetryCallback { refreshList(presenter) }
        }

        presenter.setListener(
            ListLoadCallback(
                loaderLayout = binding.loaderLayout,
                recyclerView = binding.recyclerView
            )
        )
        // Attaching to this activity comes after the listener is set and before refresh, so the
        // first result is delivered to the views.
        presenter.attach(this@HistoryOrderActivity)

        presenter.refresh()
    }

    private fun loadMoreData(presenter: HistoryOrderListPresenter) {
        presenter.loadMore()
    }

    private fun canRefresh(presenter: HistoryOrderListPresenter) = presenter.isRefreshing

    private fun refreshList(presenter: HistoryOrderListPresenter) {
        presenter.refresh()
    }
}
