/*
 * Shows a paged list of exchange records. onCreate inflates the binding and creates an
 * ExchangeHistoryAdapter, and the ExchangeHistoryPresenter receives that same adapter. The
 * recycler view sends load-more requests and refresh checks to the presenter, and the loader
 * layout gets its loading, empty and error views. The presenter reports results through a
 * ListLoadCallback that holds both views. Listener setup and attach come before refresh, so the
 * first load finds the views already configured.
 */
package com.zy16163.cloudphone.plugin.exchange.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.commonui.view.LoaderLayout
import com.zy16163.cloudphone.commonui.view.easyrv.ClassicLoadMoreView
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.ExchangeHistoryBinding
import com.zy16163.cloudphone.core.ListLoadCallback
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.plugin.exchange.adpater.ExchangeHistoryAdapter
import com.zy16163.cloudphone.plugin.exchange.presenter.ExchangeHistoryPresenter

@Route(path = "/exchange/ExchangeHistoryActivity")
class ExchangeHistoryActivity : BaseActivity() {

    /**
     * Assigned at the start of onCreate; reading it before then throws.
     */
    lateinit var viewBinding: ExchangeHistoryBinding

    override fun setupActionBar(actionBar: ActionBar, container: View) {
        super.setupActionBar(actionBar, container)
        getTitleBar()?.setTitle("兑换记录")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewBinding = ExchangeHistoryBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        val adapter = ExchangeHistoryAdapter()
        // The presenter receives the adapter instance that the list shows.
        val presenter = ExchangeHistoryPresenter(adapter)
        viewBinding.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@ExchangeHistoryActivity)
            setAdapter(adapter)
            setLoadMoreView(ClassicLoadMoreView(context))
            setOnLoadMoreListener {
                presenter.loadMore()
            }
            // The list asks this lambda whether a refresh is under way, and the answer comes from
            // the presenter's isRefreshing.
            setOnRefreshChecker {
                presenter.isRefreshing
            }
            // Three dp values, 16, 16 and 24, are converted to pixels before they reach the
            // decoration.
            addItemDecoration(
                SpaceItemDecoration().setSpacing(
                    16.intDpToPx(),
                    16.intDpToPx(),
                    24.intDpToPx()
                )
            )
        }
        viewBinding.loaderLayout.apply {
            setLoadingView(LoaderLayout.LoadingView(this@ExchangeHistoryActivity))
            setEmptyView(
                LoaderLayout.EmptyView(
                    this@ExchangeHistoryActivity
                ).apply {
                    setDescText("暂无记录")
                }
            )
            // A retry calls presenter.refresh, the same call that starts the first load below.
            setErrorView(LoaderLayout.ErrorView(this@ExchangeHistoryActivity)).apply {
                setRetryCallback {
                    presenter.refresh()
                }
            }
        }
        // One callback receives both the loader layout and the list, so load results can switch
        // states on each.
        presenter.setListener(
            ListLoadCallback(
                loaderLayout = viewBinding.loaderLayout,
                recyclerView = viewBinding.recyclerView
            )
        )
        presenter.attach(this)
        // Runs last, after the listener is set and the presenter is attached.
        presenter.refresh()
    }
}
