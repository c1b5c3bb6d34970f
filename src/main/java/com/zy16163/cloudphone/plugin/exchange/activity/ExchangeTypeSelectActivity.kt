/*
 * Lets the user pick one renewal type from a loaded list and confirm it. The adapter reports each
 * selection to the activity, which stores it and enables the confirm button only when it is
 * non-null. The presenter loads types into the same adapter and reports through
 * RenewTypeLoadListener, which selects the first row after a load that shows types. Confirming
 * passes the chosen type as a serializable extra to the device selection route. The listener is
 * set and the presenter attached before the first refresh.
 */
package com.zy16163.cloudphone.plugin.exchange.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.zy16163.cloudphone.api.data.RechargeTypeInfo
import com.zy16163.cloudphone.commonui.view.LoaderLayout
import com.zy16163.cloudphone.commonui.view.easyrv.EasyRecyclerView
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.ExchangeTypeSelectBinding
import com.zy16163.cloudphone.core.ListLoadCallback
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.plugin.exchange.adpater.ExchangeRenewTypeAdapter
import com.zy16163.cloudphone.plugin.exchange.presenter.ExchangeRenewTypePresenter

/**
 * ExchangeMainActivity's renew item navigates to this path.
 */
@Route(path = "/exchange/ExchangeTypeSelectActivity")
class ExchangeTypeSelectActivity : BaseActivity() {
    /**
     * Loader callback that also puts the selection back on the first position when a load shows
     * types.
     */
    class RenewTypeLoadListener(private val adapter: ExchangeRenewTypeAdapter, layout: LoaderLayout, view: EasyRecyclerView) : ListLoadCallback(loaderLayout = layout, recyclerView = view) {
        override fun onRefreshComplete(isEmpty: Boolean, hasMore: Boolean) {
            // The base callback updates the loader and list states before the selection is
            // changed.
            super.onRefreshComplete(isEmpty, hasMore)
            // Only a load that shows types resets the selection; an empty one keeps what the
            // adapter reports.
            if (!isEmpty) {
                adapter.selectPosition(0)
            }
        }
    }

    private lateinit var viewBinding: ExchangeTypeSelectBinding
    /**
     * Null until the adapter reports a selection; while it is null, confirm does nothing.
     */
    private var selectedRechargeType: RechargeTypeInfo? = null
    override fun setupActionBar(actionBar: ActionBar, container: View) {
        super.setupActionBar(actionBar, container)
        getTitleBar()?.setTitle("请选择续费机型")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewBinding = ExchangeTypeSelectBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        val adapter = ExchangeRenewTypeAdapter().apply {
            // Each reported selection, null included, replaces the stored one, and the button's
            // enabled state follows it.
            setOnItemSelectedListener {
                selectedRechargeType = it
                viewBinding.confirmButton.isEnabled = selectedRechargeType != null
            }
        }
        val presenter = ExchangeRenewTypePresenter(adapter)
        viewBinding.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@ExchangeTypeSelectActivity)
            setAdapter(adapter)
            addItemDecoration(
                SpaceItemDecoration().setSpacing(
                    16.intDpToPx(),
                    16.intDpToPx(),
                    24.intDpToPx()
                )
            )
        }
        // No empty view is configured here, unlike the history screen.
        viewBinding.loaderLayout.apply {
            setLoadingView(LoaderLayout.LoadingView(this@ExchangeTypeSelectActivity))
            setErrorView(LoaderLayout.ErrorView(this@ExchangeTypeSelectActivity)).apply {
                // A retry reruns the same refresh that starts the first load.
                setRetryCallback {
                    presenter.refresh()
                }
            }
        }
        // The custom listener gets the adapter so it can reset the selection after each load that
        // shows types.
        presenter.setListener(RenewTypeLoadListener(adapter, viewBinding.loaderLayout, viewBinding.recyclerView))
        viewBinding.confirmButton.setOnClickFastListener {
            selectedRechargeType?.let {
                // The type travels as a serializable extra under RECHARGE_TYPE_INFO, so the
                // receiving screen must read that key.
                ARouter.getInstance().build("/device/ExchangeDeviceSelectActivity").withSerializable("RECHARGE_TYPE_INFO", it).navigation(this)
            }
        }
        presenter.attach(this)
        // Runs after the listener is set, so the first load can already move the selection to row
        // 0.
        presenter.refresh()
    }
}
