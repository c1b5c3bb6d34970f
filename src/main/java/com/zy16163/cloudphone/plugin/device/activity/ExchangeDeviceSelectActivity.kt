/*
 * Shows a paged, selectable list of phones for one recharge type and forwards the picked ids to
 * the code submit route. The presenter drives loading and paging into the adapter; the activity
 * only reacts to selection, select-all and confirm. Without a RECHARGE_TYPE_INFO extra the screen
 * closes at once.
 */
package com.zy16163.cloudphone.plugin.device.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.zy16163.cloudphone.api.data.RechargeTypeInfo
import com.zy16163.cloudphone.commonui.view.SwitchImageView
import com.zy16163.cloudphone.commonui.view.easyrv.ClassicLoadMoreView
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.ExchangeDeviceSelectBinding
import com.zy16163.cloudphone.core.ListLoadCallback
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.plugin.device.adapter.ExchangeDeviceSelectAdapter
import com.zy16163.cloudphone.plugin.device.presenter.ExchangeDeviceSelectPresenter
import com.zy16163.cloudphone.plugin.export.ActivityExtra.ExchangeCodeSubmitActivity.CodeUsage

/**
 * Picks the phones of the chosen type (RECHARGE_TYPE_INFO) that a renewal code extends, then hands
 * them to the code submit screen.
 */
@Route(path = "/device/ExchangeDeviceSelectActivity")
class ExchangeDeviceSelectActivity : BaseActivity() {
    private lateinit var viewBinding: ExchangeDeviceSelectBinding
    /**
     * Shared by the list, the presenter and the selection code below.
     */
    private val mAdapter = ExchangeDeviceSelectAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ExchangeDeviceSelectBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        val rechargeTypeInfo = intent?.getSerializableExtra("RECHARGE_TYPE_INFO") as? RechargeTypeInfo
        // A missing or wrong-typed extra closes the screen before any list or listener is set up.
        if (rechargeTypeInfo == null) {
            finish()
            return
        }
        getTitleBar()?.setTitle("选择续费设备")
        val presenter = ExchangeDeviceSelectPresenter(rechargeTypeInfo, mAdapter)
        viewBinding.recyclerView.run {
            layoutManager = LinearLayoutManager(this@ExchangeDeviceSelectActivity)
            setAdapter(mAdapter)
            setLoadMoreView(ClassicLoadMoreView(context))
            setOnLoadMoreListener { presenter.loadMore() }
        }
        viewBinding.confirmButton.isEnabled = false
        // Both arguments are ignored; the button reads the adapter's whole selection, so it is
        // enabled exactly while at least one id is selected.
        mAdapter.setSelectionListener { _, _ ->
            viewBinding.confirmButton.isEnabled = mAdapter.getSelectedIds().isNotEmpty()
        }
        viewBinding.selectAllSwitch.setOnSwitchChangeListener(object : SwitchImageView.OnSwitchChangeListener {
            override fun onSwitchChanged(view: View, oldState: Boolean, newState: Boolean) {
                // Switching on selects the ids the presenter holds; switching off clears every
                // selection.
                mAdapter.setSelectedIds(if (newState) presenter.selectIds else emptyList())
            }
        })
        viewBinding.confirmButton.setOnClickFastListener {
            // The usage travels as an enum ordinal, so reordering the CodeUsage constants changes
            // what the receiver reads.
            ARouter.getInstance().build("/exchange/ExchangeCodeSubmitActivity")
                .withInt("CODE_USAGE", CodeUsage.RENEW_DEVICES.ordinal)
                .withStringArrayList("POSTPONE_DEVICE_ID_LIST", ArrayList(mAdapter.getSelectedIds()))
                .withSerializable("RECHARGE_TYPE_INFO", rechargeTypeInfo)
                .navigation(this)
        }
        // The listener and attach come before refresh, so the first load's result already has the
        // loader layout to report to.
        presenter.setListener(ListLoadCallback(loaderLayout = viewBinding.loaderLayout, recyclerView = viewBinding.recyclerView))
        presenter.attach(this)
        presenter.refresh()
    }
}
