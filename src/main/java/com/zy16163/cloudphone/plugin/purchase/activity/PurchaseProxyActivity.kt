/*
 * Shows a list of IP proxy packages for one or more devices chosen by the caller, and takes the
 * user from picking a package through a server precheck and a price computation to the
 * payment-type dialog. onCreate reads the device ids and the main device from the intent, wires
 * the adapter, presenter and refresh layout, then starts the first load. EventBus handlers keep
 * the main device's name and proxy state current, close the screen, or clear the selection and
 * reload the list. The header above the list is rebuilt from mainDeviceInfo and
 * selectedDeviceIdList whenever they change.
 */
package com.zy16163.cloudphone.plugin.purchase.activity

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.ConfirmApiService
import com.zy16163.cloudphone.core.CustomDialog
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.DialogHelper
import com.zy16163.cloudphone.core.EmptyMarker
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.ListLoadCallback
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.MobileTypeConstants
import com.zy16163.cloudphone.core.OrderApi
import com.zy16163.cloudphone.core.OrderRouterProvider
import com.zy16163.cloudphone.core.CGServiceRouterProvider
import com.zy16163.cloudphone.core.DevicesExpiredEvent
import com.zy16163.cloudphone.core.RechargeNotExistEvent
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SpaceItemDecoration
import org.greenrobot.eventbus.Subscribe
import com.zy16163.cloudphone.core.TimeFormatter
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.PurchaseProxyAdapter
import com.zy16163.cloudphone.core.ActivityPurchaseProxyBinding
import com.zy16163.cloudphone.core.DeviceHeaderBinding
import com.zy16163.cloudphone.core.errorCode
import com.zy16163.cloudphone.core.errorMessage
import com.zy16163.cloudphone.core.getActivity
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.core.highlightSpans
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.core.EditTextHelper
import com.zy16163.cloudphone.api.data.PayOrderExtra
import com.zy16163.cloudphone.api.data.PayOrderParam
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.api.push.data.response.ResponseDeviceInfo
import com.zy16163.cloudphone.network.CGService
import com.zy16163.cloudphone.plugin.device.BatchMan
import com.zy16163.cloudphone.plugin.purchase.R
import com.zy16163.cloudphone.plugin.purchase.presenter.PurchaseProxyPresenter
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Opened through the route path below. Callers must pass both the DEVICE_ID_LIST and
 * MAIN_DEVICE_INFO extras, or the screen closes at once.
 */
@Route(path = "/purchase/PurchaseProxyActivity")
class PurchaseProxyActivity : BaseActivity() {
    private val logTag = "PurchaseProxyActivity"
    private lateinit var mViewBinding: ActivityPurchaseProxyBinding
    private lateinit var mPresenter: PurchaseProxyPresenter
    private lateinit var mAdapter: PurchaseProxyAdapter
    /**
     * Ids of the devices the package is bought for, with blank entries dropped. Its size is the
     * order count, and a size above 1 switches the header to the multi-device layout.
     */
    private lateinit var selectedDeviceIdList: List<String>
    /**
     * Device shown in the header and matched against incoming device updates. onDeviceInfoChange
     * and the mobile type lookup change it in place.
     */
    private var mainDeviceInfo: DeviceInfo? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = ActivityPurchaseProxyBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        getTitleBar()?.setTitle("选择IP代理套餐")
        // An absent or wrongly typed extra gives an empty list. For example, ["a", " ", "b"]
        // becomes ["a", "b"].
        selectedDeviceIdList = (intent.getSerializableExtra("DEVICE_ID_LIST") as? List<String>)?.filter { it.isNotBlank() } ?: emptyList()
        mainDeviceInfo = intent.getSerializableExtra("MAIN_DEVICE_INFO") as? DeviceInfo
        // This check runs before EventBus registration and adapter setup, so nothing else on the
        // screen is built when the extras are missing.
        if (selectedDeviceIdList.isEmpty() || mainDeviceInfo == null) {
            ToastUtils.showToastText("设备信息错误，请重试")
            finish()
            return
        }
        // Registered here and released in onDestroy. The @Subscribe handlers below run on the main
        // thread.
        EventBus.getDefault().register(this)
        mAdapter = PurchaseProxyAdapter()
        mPresenter = PurchaseProxyPresenter(mAdapter)
        // Building the header needs mAdapter, so this call must come after the adapter is created.
        updateHeaderView()
        mViewBinding.recyclerView.adapter = mAdapter
        mViewBinding.recyclerView.layoutManager = LinearLayoutManager(mViewBinding.recyclerView.context)
        mViewBinding.recyclerView.addItemDecoration(SpaceItemDecoration().setSpacing(16.intDpToPx(), 16.intDpToPx(), 16.intDpToPx()))
        // With no item animator, header swaps and list reloads redraw without change animations.
        mViewBinding.recyclerView.itemAnimator = null
        mViewBinding.refreshLayout.apply {
            setHeaderHeight(60f)
            setHeaderMaxDragRate(2f)
            setOnRefreshListener { onRefresh() }
            // The callback is bound to this refresh layout and list, so the presenter's load
            // results end the pull-to-refresh state.
            mPresenter.setListener(object : ListLoadCallback(this, recyclerView = mViewBinding.recyclerView) {
                override fun onRefreshComplete(isEmpty: Boolean, hasMore: Boolean) {
                    super.onRefreshComplete(isEmpty, hasMore)
                    if (!isEmpty) {
                        // When the load shows items, the list is scrolled back to the top without
                        // animation.
                        mViewBinding.recyclerView.scrollToPosition(0)
                    }
                }
            })
        }
        mViewBinding.tipText.text = R.string.pay_dialog_protocol_tip.getStringRes()
        // The protocol link inside the tip text opens the agreement web page.
        EditTextHelper.setLinkText(mViewBinding.tipText, R.string.pay_protocol_order.getStringRes(), false, R.color.protocol_link.getColor2(), onClick = { _, _ ->
            openIpProxyPackages()
        })
        // The confirm button starts the chain of precheck, price computation and order.
        mViewBinding.confirmBtn.setOnClickFastListener {
            checkAndShowConfirmDialog()
        }
        // The presenter is attached before the first automatic refresh starts the initial load.
        mPresenter.attach(this)
        mViewBinding.refreshLayout.autoRefresh()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Only updates for the main device are handled. A name or proxy change is copied onto
     * mainDeviceInfo, and the header is rebuilt when exactly one device is selected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceInfoChange(deviceInfo: ResponseDeviceInfo) {
        if (mainDeviceInfo?.id != deviceInfo.id) {
            // 不是主机不管
            return
        }
        if (deviceInfo.nameChanged) {
            mainDeviceInfo?.let {
                it.name = deviceInfo.name
            }
        }
        if (deviceInfo.ipProxyChanged) {
            // IP代理状态有更新
            if (selectedDeviceIdList.size == 1 && !(deviceInfo.ipProxy?.enabled ?: false) && !(mainDeviceInfo?.ipProxyInfo?.enabled ?: false)) {
                BatchMan.switchOnIpProxy(
                    this,
                    mainDeviceInfo?.id ?: "",
                    success = {
                        ToastUtils.showToastText("启用成功")
                    },
                    fail = { _, errorMsg ->
                        ToastUtils.showToastText(errorMsg)
                    },
                    onOffChanged = { },
                )
            }
            // 更新主机状态
            mainDeviceInfo?.let {
                it.ipProxyInfo = deviceInfo.ipProxy
            }
        }
        // Only the single-device header is rebuilt. With several devices, the existing header
        // keeps its current text.
        if (selectedDeviceIdList.size == 1) {
            updateHeaderView()
        }
    }

    /**
     * Closes the screen when devices expire, unless it is already finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDevicesExpired(event: DevicesExpiredEvent) {
        if (!isFinishing) {
            finish()
        }
    }

    /**
     * This handler and the next one both clear the selected package and reload the list. They are
     * skipped while a refresh is running, so loads do not overlap.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRechargeNotExist(event: RechargeNotExistEvent) {
        if (mViewBinding.refreshLayout.isRefreshing) {
            return
        }
        mAdapter.clearSelection()
        mViewBinding.refreshLayout.autoRefresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRechargePriceDifferent(event: EmptyMarker) {
        if (mViewBinding.refreshLayout.isRefreshing) {
            return
        }
        mAdapter.clearSelection()
        mViewBinding.refreshLayout.autoRefresh()
    }

    private fun onRefresh() {
        mPresenter.refresh()
    }

    private fun openIpProxyPackages() {
        ServiceLocator.get(CGServiceRouterProvider::class.java).openWebPage(this, CGService.instance.agreementUrl, null)
    }

    /**
     * With no selected package, this goes straight to calPriceAndCreateOrder, which returns at
     * once. Otherwise a non-cancellable loading dialog covers the server precheck of the package
     * against all selected devices.
     */
    private fun checkAndShowConfirmDialog() {
        val rechargeId = mAdapter.selectedItem?.id
        if (rechargeId == null) {
            calPriceAndCreateOrder()
            return
        }
        val confirmDialog = DialogHelper.showLoading(this, canBack = false)
        confirmDialog.show()
        this.lifecycleScope.launch {
            val result = ServiceLocator.get(ConfirmApiService::class.java).precheckIpAgentOrder(hashMapOf(
                "recharge_id" to rechargeId,
                "device_ids" to selectedDeviceIdList
            ))
            // Failure and ErrorResult both become a (code, message) pair for the shared handling
            // after the when. Success returns from the coroutine by itself.
            val (errorCode, errorMsg) = when (result) {
                is ApiResult.Failure -> result.code to result.message
                is ApiResult.ErrorResult -> result.errorCode() to result.errorMessage()
                is ApiResult.Success -> {
                    confirmDialog.dismiss()
                    val json = JSONObject(result.data)
                    // A missing flag counts as false, so the order goes on without the extra
                    // confirmation.
                    val timeViolate = json.optBoolean("expire_time_violates", false)
                    if (timeViolate) {
                        // 到期时间不一致，先让用户确认
                        DialogHelper.showDialog(this@PurchaseProxyActivity, CustomDialog.Builder().apply {
                            setLayoutId(R.style.dialog_common)
                        }).also { dialog ->
                            dialog.findViewById<View>(R.id.btn_confirm).setOnClickFastListener {
                                calPriceAndCreateOrder()
                                dialog.dismiss()
                            }
                            dialog.findViewById<View>(R.id.btn_cancel).setOnClickFastListener {
                                dialog.dismiss()
                            }
                            dialog.show()
                        }
                    } else {
                        calPriceAndCreateOrder()
                    }
                    return@launch
                }
            }
            // When the precheck fails, the message is shown and the price step still runs; the
            // loading dialog is dismissed afterwards.
            Logger2.w(logTag, "compute price fail, errorCode = $errorCode , errorMsg = $errorMsg")
            ToastUtils.showToastText(errorMsg)
            calPriceAndCreateOrder()
            confirmDialog.dismiss()
        }
    }

    /**
     * Asks the server to price count copies of the selected package, where count is the number of
     * selected devices; for example, 3 devices gives count 3. Only a positive effective price
     * leads to createOrder. A zero or negative price ends silently, and a failure shows the server
     * message.
     */
    private fun calPriceAndCreateOrder() {
        val rechargeId = mAdapter.selectedItem?.id ?: return
        this.lifecycleScope.launch {
            val result = ServiceLocator.get(OrderApi::class.java).computePrice(hashMapOf(
                "recharge_id" to rechargeId,
                "count" to selectedDeviceIdList.size
            ))
            val (errorCode, errorMsg) = when (result) {
                is ApiResult.Failure -> result.code to result.message
                is ApiResult.ErrorResult -> result.errorCode() to result.errorMessage()
                is ApiResult.Success -> {
                    val totalPrice = result.data.getEffectivePrice()
                    Logger2.e(logTag, "totalPrice is $totalPrice")
                    if (totalPrice > 0) {
                        createOrder(totalPrice)
                    }
                    return@launch
                }
            }
            Logger2.w(logTag, "compute price fail, errorCode = $errorCode , errorMsg = $errorMsg")
            ToastUtils.showToastText(errorMsg)
        }
    }

    /**
     * Reads the selected package again, because the recharge events can clear the selection while
     * the price request runs. It then records the submit action and opens the payment-type dialog
     * with the count, the device ids and the computed total.
     */
    private fun createOrder(totalPrice: Double) {
        Logger2.e(logTag, "createOrder")
        val rechargeId = mAdapter.selectedItem?.id ?: return
        ServiceLocator.get(Analytics3::class.java).trackAction("purchase_order_submit")
        (getActivity() as? FragmentActivity)?.let {
            ServiceLocator.get(OrderRouterProvider::class.java).showPayTypeDialog(it, false, PayOrderParam(
                rechargeId = rechargeId,
                count = selectedDeviceIdList.size,
                extra = PayOrderExtra(
                    deviceIds = selectedDeviceIdList,
                    totalPrice = totalPrice,
                )
            ))
        }
    }

    /**
     * Builds a new header on each call. With more than one device, it shows a title with the main
     * device name and the device count, where the count is bold, 14dp and colored. With one
     * device, it shows the name, the remaining time, the proxy remaining time and, after an async
     * lookup, a device type badge.
     */
    private fun getHeaderView(): View {
        val headerViewBinding = DeviceHeaderBinding.inflate(layoutInflater)
        val showMultiContent = selectedDeviceIdList.size > 1
        headerViewBinding.singleDeviceInfoContainer.isVisible = !showMultiContent
        headerViewBinding.multiDeviceInfoContainer.isVisible = showMultiContent
        if (showMultiContent) {
            headerViewBinding.multiDeviceTitle.text = SpannableStringBuilder(R.string.device_with_no_ip_proxy.getStringFormatted(mainDeviceInfo?.name, selectedDeviceIdList.size))
                .highlightSpans(selectedDeviceIdList.size.toString(), StyleSpan(Typeface.BOLD), AbsoluteSizeSpan(14.intDpToPx()), ForegroundColorSpan(R.color.color_E2EBFF.getColor2()))
            return headerViewBinding.root
        }
        headerViewBinding.singleDeviceName.text = mainDeviceInfo?.name
        mainDeviceInfo?.let {
            headerViewBinding.singleDeviceAlignLeftTime.text = TimeFormatter.format(it.alignLeftTime)
        }
        headerViewBinding.singleDeviceIpProxyTime.text = mainDeviceInfo?.getIpProxyRemainTimeText()
        // type
        this.lifecycleScope.launch {
            when (val result = ServiceLocator.get(DeviceApi::class.java).mobileTypeList()) {
                is ApiResult.Failure -> Logger2.e(logTag, "get recharge list error: ${result.message}")
                is ApiResult.ErrorResult -> Logger2.e(logTag, "get recharge list error: ${result.errorMessage()}")
                is ApiResult.Success -> {
                    // The type name comes from the first entry whose id matches payRechargeTypeId.
                    // With no match it becomes null, and the badge is hidden.
                    mainDeviceInfo?.let { main ->
                        main.mobileTypeName = result.data.data.firstOrNull { type -> type.id == mainDeviceInfo?.payRechargeTypeId }?.name
                    }
                    headerViewBinding.deviceItemType.isVisible = !mainDeviceInfo?.mobileTypeName.isNullOrBlank()
                    // typeB and typeC each get their own background and text color. Every other
                    // type, including null, uses the blue style.
                    when (mainDeviceInfo?.mobileType) {
                        MobileTypeConstants.typeB -> {
                            headerViewBinding.deviceItemType.setBackgroundResource(R.drawable.bg_r2_b3_pink)
                            headerViewBinding.deviceItemType.setTextColor(R.color.color_FDEDF2.getColor2())
                        }
                        MobileTypeConstants.typeC -> {
                            headerViewBinding.deviceItemType.setBackgroundResource(R.drawable.bg_r2_b3_d1)
                            headerViewBinding.deviceItemType.setTextColor(R.color.color_E5DBFC.getColor2())
                        }
                        else -> {
                            headerViewBinding.deviceItemType.setBackgroundResource(R.drawable.bg_r2_b3_blue)
                            headerViewBinding.deviceItemType.setTextColor(R.color.color_E2EBFF.getColor2())
                        }
                    }
                    headerViewBinding.deviceItemType.text = mainDeviceInfo?.mobileTypeName
                }
            }
        }
        return headerViewBinding.root
    }

    /**
     * Old headers are removed first, so repeated calls leave just the new header added here.
     */
    private fun updateHeaderView() {
        mAdapter.removeHeaders()
        mAdapter.addHeader(getHeaderView())
    }
}
