package com.zy16163.cloudphone.plugin.purchase.activity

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
import com.zy16163.cloudphone.core.EventBusHelper
import com.zy16163.cloudphone.core.LifecycleScopes
import com.zy16163.cloudphone.core.ListLoadCallback
import com.zy16163.cloudphone.common.Logger2
import com.zy16163.cloudphone.core.MobileTypeConstants
import com.zy16163.cloudphone.core.OrderApi
import com.zy16163.cloudphone.core.OrderRouterProvider
import com.zy16163.cloudphone.core.CGServiceRouterProvider
import com.zy16163.cloudphone.core.DevicesExpiredEvent
import com.zy16163.cloudphone.core.RechargeNotExistEvent
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ServiceLocator2
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.core.Subscribe
import com.zy16163.cloudphone.core.TimeFormatter
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.PurchaseProxyAdapter
import com.zy16163.cloudphone.core.ActivityPurchaseProxyBinding
import com.zy16163.cloudphone.core.DeviceHeaderBinding
import com.zy16163.cloudphone.common.errorCode
import com.zy16163.cloudphone.common.errorMessage
import com.zy16163.cloudphone.common.getActivity
import com.zy16163.cloudphone.common.getColor2
import com.zy16163.cloudphone.common.getStringFormatted
import com.zy16163.cloudphone.common.getStringRes
import com.zy16163.cloudphone.common.highlightSpans
import com.zy16163.cloudphone.common.intDpToPx
import com.zy16163.cloudphone.common.setDebouncedClickAction
import com.zy16163.cloudphone.common.setTextWithNativeHref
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

@Route(path = "/purchase/PurchaseProxyActivity")
class PurchaseProxyActivity : BaseActivity() {
    private val logTag = "PurchaseProxyActivity"
    private lateinit var mViewBinding: ActivityPurchaseProxyBinding
    private lateinit var mPresenter: PurchaseProxyPresenter
    private lateinit var mAdapter: PurchaseProxyAdapter
    private lateinit var selectedDeviceIdList: List<String>
    private var mainDeviceInfo: DeviceInfo? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = ActivityPurchaseProxyBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        actionBarCompat?.setTitleText("选择IP代理套餐")
        // Blank ids are dropped, so a list holding only blank strings counts as empty and the
        // screen closes.
        selectedDeviceIdList = (intent.getSerializableExtra("DEVICE_ID_LIST") as? List<String>)?.filter { it.isNotBlank() } ?: emptyList()
        mainDeviceInfo = intent.getSerializableExtra("MAIN_DEVICE_INFO") as? DeviceInfo
        // Both a device id and the main device are required; every later step reads them, and the
        // early return keeps the event bus from being registered.
        if (selectedDeviceIdList.isEmpty() || mainDeviceInfo == null) {
            ToastUtils.show("设备信息错误，请重试")
            finish()
            return
        }
        // Registration happens only after the checks pass, so an early finish leaves nothing
        // registered here.
        EventBusHelper.instance.register(this)
        mAdapter = PurchaseProxyAdapter()
        mPresenter = PurchaseProxyPresenter(mAdapter)
        // The header is built before the adapter is attached, so the first layout already shows
        // it.
        updateHeaderView()
        mViewBinding.recyclerView.adapter = mAdapter
        mViewBinding.recyclerView.layoutManager = LinearLayoutManager(mViewBinding.recyclerView.context)
        // Items are spaced 16 dp apart; the three values come from the same 16.intDpToPx().
        mViewBinding.recyclerView.addItemDecoration(SpaceItemDecoration().setSpacing(16.intDpToPx(), 16.intDpToPx(), 16.intDpToPx()))
        mViewBinding.recyclerView.itemAnimator = null
        mViewBinding.refreshLayout.apply {
            // F, H and J are set up on the refresh layout before the load callback is bound; J
            // routes pull-to-refresh into the presenter.
            F(60f)
            H(2f)
            J { onRefresh() }
            mPresenter.setLoadCallback(object : ListLoadCallback(this, recyclerView = mViewBinding.recyclerView) {
                override fun onLoadFinished(loadResult: Boolean, hasMorePages: Boolean) {
                    super.onLoadFinished(loadResult, hasMorePages)
                    if (!loadResult) {
                        // On a failed load the list is scrolled back to the top without animation.
                        mAdapter.scrollToPosition(0, false)
                    }
                }
            })
        }
        mViewBinding.tipText.text = getStringRes(R.string.pay_dialog_protocol_tip)
        mViewBinding.tipText.setTextWithNativeHref(getStringRes(R.string.pay_protocol_order), false, getColor2(R.color.protocol_link), tagClickAction = { _, _ ->
            openIpProxyPackages()
        })
        mViewBinding.confirmBtn.setDebouncedClickAction {
            checkAndShowConfirmDialog()
        }
        // The presenter is attached before the first load starts, so results have a target.
        mPresenter.attach(this)
        // Starts the first load.
        mViewBinding.refreshLayout.p()
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy so no event reaches a destroyed activity.
        EventBusHelper.instance.unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceInfoChange(deviceInfo: ResponseDeviceInfo) {
        // A null main device never matches an id, so every event is ignored then.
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
                BatchMan.confirmSwitchOff(
                    this,
                    mainDeviceInfo?.id ?: "",
                    successCallback = {
                        ToastUtils.show("启用成功")
                    },
                    errorCallback = { _, errorMsg ->
                        ToastUtils.show(errorMsg)
                    },
                    restoreFormStatus = { },
                )
            }
            // 更新主机状态
            mainDeviceInfo?.let {
                // The cache is updated after the check above, so the next event compares against
                // this state.
                it.ipProxyInfo = deviceInfo.ipProxy
            }
        }
        // In the multi-device header only the name, which is not refreshed here, and the count are
        // shown, so only the single-device header is rebuilt.
        if (selectedDeviceIdList.size == 1) {
            updateHeaderView()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDevicesExpired(event: DevicesExpiredEvent) {
        if (!isFinishing) {
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRechargeNotExist(event: RechargeNotExistEvent) {
        // While a load is already running, the event is dropped rather than starting a second one.
        if (mViewBinding.refreshLayout.B()) {
            return
        }
        // The items are cleared first so the stale selection cannot be ordered while the reload
        // runs.
        mAdapter.clearItems()
        mViewBinding.refreshLayout.p()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRechargePriceDifferent(event: EmptyMarker) {
        // This follows the same rule as onRechargeNotExist: skip while a load is in progress.
        if (mViewBinding.refreshLayout.B()) {
            return
        }
        mAdapter.clearItems()
        mViewBinding.refreshLayout.p()
    }

    private fun onRefresh() {
        mPresenter.refresh()
    }

    private fun openIpProxyPackages() {
        ServiceLocator.get(CGServiceRouterProvider::class.java).openUrl(this, CGService.agreementUrl, null)
    }

    private fun checkAndShowConfirmDialog() {
        // With nothing selected, calPriceAndCreateOrder returns at once, so the click does
        // nothing.
        val rechargeId = mAdapter.getSelectedInfo()?.id
        if (rechargeId == null) {
            calPriceAndCreateOrder()
            return
        }
        // The loading dialog cannot be cancelled, so the user cannot click again while the confirm
        // request runs.
        val confirmDialog = DialogHelper.showLoading(this, cancelable = false)
        confirmDialog.show()
        LifecycleScopes.of(this).launch {
            val result = ServiceLocator2.get(ConfirmApiService::class.java).confirmOrder(hashMapOf(
                "recharge_id" to rechargeId,
                "device_ids" to selectedDeviceIdList
            ))
            // Failure and Error both fall through to the shared handling after the when block;
            // Success returns from launch.
            val (errorCode, errorMsg) = when (result) {
                is ApiResult.Failure -> result.code to result.message
                is ApiResult.Error -> result.errorCode() to result.errorMessage()
                is ApiResult.Success -> {
                    confirmDialog.dismiss()
                    // result.data is parsed as a JSON object string; a missing
                    // expire_time_violates key counts as false.
                    val json = JSONObject(result.data)
                    val timeViolate = json.optBoolean("expire_time_violates", false)
                    if (timeViolate) {
                        // 到期时间不一致，先让用户确认
                        DialogHelper.showDialog(this@PurchaseProxyActivity, CustomDialog.Builder().apply {
                            // When the expiry times differ, the order proceeds only if the user
                            // confirms in this dialog.
                            setLayoutId(R.style.dialog_common)
                        }).also { dialog ->
                            dialog.findViewById<View>(R.id.btn_confirm).setDebouncedClickAction {
                                calPriceAndCreateOrder()
                                dialog.dismiss()
                            }
                            dialog.findViewById<View>(R.id.btn_cancel).setDebouncedClickAction {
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
            Logger2.w(logTag, "compute price fail, errorCode = $errorCode , errorMsg = $errorMsg")
            ToastUtils.show(errorMsg)
            // A failed confirm still goes on to price the order after the toast is shown.
            calPriceAndCreateOrder()
            confirmDialog.dismiss()
        }
    }

    private fun calPriceAndCreateOrder() {
        // The selection is read again because it may have changed while the confirm dialog was
        // open.
        val rechargeId = mAdapter.getSelectedInfo()?.id ?: return
        LifecycleScopes.of(this).launch {
            val result = ServiceLocator2.get(OrderApi::class.java).computePrice(hashMapOf(
                "recharge_id" to rechargeId,
                "count" to selectedDeviceIdList.size
            ))
            val (errorCode, errorMsg) = when (result) {
                is ApiResult.Failure -> result.code to result.message
                is ApiResult.Error -> result.errorCode() to result.errorMessage()
                is ApiResult.Success -> {
                    val totalPrice = result.data.effectivePrice
                    Logger2.e(logTag, "totalPrice is $totalPrice")
                    // A zero or negative price creates no order and shows no message.
                    if (totalPrice > 0) {
                        createOrder(totalPrice)
                    }
                    return@launch
                }
            }
            Logger2.w(logTag, "compute price fail, errorCode = $errorCode , errorMsg = $errorMsg")
            ToastUtils.show(errorMsg)
        }
    }

    private fun createOrder(totalPrice: Double) {
        Logger2.e(logTag, "createOrder")
        // The selection is read again here, so a selection cleared meanwhile stops the payment.
        val rechargeId = mAdapter.getSelectedInfo()?.id ?: return
        ServiceLocator.get(Analytics3::class.java).track("purchase_order_submit")
        (getActivity() as? FragmentActivity)?.let {
            // The payment gets the same device list and count that were used to compute the price.
            ServiceLocator.get(OrderRouterProvider::class.java).pay(it, false, PayOrderParam(
                rechargeId = rechargeId,
                quantity = selectedDeviceIdList.size,
                extra = PayOrderExtra(
                    deviceIds = selectedDeviceIdList,
                    totalPrice = totalPrice,
                )
            ))
        }
    }

    private fun getHeaderView(): View {
        val headerViewBinding = DeviceHeaderBinding.inflate(layoutInflater)
        // Two or more devices show the summary layout; one device shows the detailed layout.
        val showMultiContent = selectedDeviceIdList.size > 1
        headerViewBinding.singleDeviceInfoContainer.isVisible = !showMultiContent
        headerViewBinding.multiDeviceInfoContainer.isVisible = showMultiContent
        if (showMultiContent) {
            headerViewBinding.multiDeviceTitle.text = SpannableStringBuilder(getStringFormatted(R.string.device_with_no_ip_proxy, mainDeviceInfo?.name, selectedDeviceIdList.size))
                .highlightSpans(selectedDeviceIdList.size.toString(), StyleSpan(Typeface.BOLD), AbsoluteSizeSpan(14.intDpToPx()), ForegroundColorSpan(getColor2(R.color.color_E2EBFF)))
            return headerViewBinding.root
        }
        headerViewBinding.singleDeviceName.text = mainDeviceInfo?.name
        mainDeviceInfo?.let {
            headerViewBinding.singleDeviceAlignLeftTime.text = TimeFormatter.format(it.alignLeftTime)
        }
        // Remaining time is read from mainDeviceInfo as it is when the header is built.
        headerViewBinding.singleDeviceIpProxyTime.text = mainDeviceInfo?.getIpProxyRemainTimeText()
        // type
        LifecycleScopes.of(this).launch {
            when (val result = ServiceLocator2.get(DeviceApi::class.java).mobileTypeList()) {
                is ApiResult.Failure -> Logger2.e(logTag, "get recharge list error: ${result.message}")
                is ApiResult.Error -> Logger2.e(logTag, "get recharge list error: ${result.errorMessage()}")
                is ApiResult.Success -> {
                    mainDeviceInfo?.let { main ->
                        main.mobileTypeName = result.data.data.firstOrNull { type -> type.id == mainDeviceInfo?.payRechargeTypeId }?.name
                    }
                    headerViewBinding.deviceItemType.isVisible = !mainDeviceInfo?.mobileTypeName.isNullOrBlank()
                    // The colour choice keys on mobileType, while the text comes from the type
                    // list.
                    when (mainDeviceInfo?.mobileType) {
                        MobileTypeConstants.typeB -> {
                            headerViewBinding.deviceItemType.setBackgroundResource(R.drawable.bg_r2_b3_pink)
                            headerViewBinding.deviceItemType.setTextColor(getColor2(R.color.color_FDEDF2))
                        }
                        MobileTypeConstants.typeC -> {
                            headerViewBinding.deviceItemType.setBackgroundResource(R.drawable.bg_r2_b3_d1)
                            headerViewBinding.deviceItemType.setTextColor(getColor2(R.color.color_E5DBFC))
                        }
                        else -> {
                            headerViewBinding.deviceItemType.setBackgroundResource(R.drawable.bg_r2_b3_blue)
                            headerViewBinding.deviceItemType.setTextColor(getColor2(R.color.color_E2EBFF))
                        }
                    }
                    headerViewBinding.deviceItemType.text = mainDeviceInfo?.mobileTypeName
                }
            }
        }
        return headerViewBinding.root
    }

    private fun updateHeaderView() {
        // Existing headers are removed first so repeated updates never stack headers.
        mAdapter.removeHeaders()
        mAdapter.addHeader(getHeaderView())
    }
}
