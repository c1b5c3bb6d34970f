/*
 * Shows a renewal screen for the devices passed in the intent, loads the renewal plans for the
 * first device's payRechargeTypeId, and lets the user pick one plan and optionally a coupon.
 * Picking a plan or coupon stores it in rechargeInfo and calls computePrice. computePrice asks
 * OrderApi for the effective price, writes it to priceText and caches the response in
 * priceResponse. submitRenewOrder later reads priceText, rechargeInfo and priceResponse to open
 * the pay-type dialog. The first load goes through requestRenewRechargeInfo, while pull-to-refresh
 * goes through the presenter, whose listener selects the first plan again. EventBus events either
 * close the screen or clear the selection and start a refresh.
 */
package com.zy16163.cloudphone.plugin.renew.activity

import androidx.lifecycle.lifecycleScope
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.core.TitleBar
import com.zy16163.cloudphone.core.ActivityRenewRechargeBinding
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.CGServiceRouterProvider
import com.zy16163.cloudphone.core.DevicesExpiredEvent
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.OrderApi
import com.zy16163.cloudphone.core.OrderPayResultEvent
import com.zy16163.cloudphone.core.OrderRouterProvider
import com.zy16163.cloudphone.core.R
import com.zy16163.cloudphone.core.RechargeListApi
import com.zy16163.cloudphone.core.EmptyMarker
import com.zy16163.cloudphone.core.RechargeInfoAdapter
import com.scwang.smart.refresh.layout.api.RefreshLayout as RefreshLayoutApi
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.getActivity
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.getCode
import com.zy16163.cloudphone.core.getMessage
import com.zy16163.cloudphone.core.highlightSpans
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.EditTextHelper
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.api.data.ComputePriceResponse
import com.zy16163.cloudphone.api.data.CouponListResponse
import com.zy16163.cloudphone.api.data.PayOrderExtra
import com.zy16163.cloudphone.api.data.PayOrderParam
import com.zy16163.cloudphone.api.data.RechargeInfo
import com.zy16163.cloudphone.api.data.RechargeListInfo
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.api.dialog.BottomCouponDetailDialog
import com.zy16163.cloudphone.commonui.view.LoaderLayout
import com.zy16163.cloudphone.network.CGService
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter
import com.zy16163.cloudphone.plugin.renew.adapter.RenewRechargePresenter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 云手机续费选择页面。
 */
@Route(path = "/renew/RenewRechargeActivity")
class RenewRechargeActivity : BaseActivity() {

    /**
     * Bound in onCreate before anything else; every other method reads it, so they rely on
     * onCreate having run past setContentView.
     */
    private lateinit var mViewBinding: ActivityRenewRechargeBinding
    /**
     * Built only after devices is known to be non-empty, so it stays null when the screen finishes
     * early; every call goes through safe access.
     */
    private var presenter: RenewRechargePresenter? = null
    private var adapter: RechargeInfoAdapter? = null
    /**
     * Devices being renewed; every request sends its size as the count, and the first element's
     * payRechargeTypeId decides which plan list is loaded.
     */
    private var devices: List<DeviceInfo>? = null
    /**
     * Currently selected plan, set by the adapter's select listener. The pay-result and
     * price-change events reset it to null, which makes computePrice, submitRenewOrder and the
     * coupon button return early until a plan is chosen again. Its selectedCouponType holds the
     * user's manual coupon choice.
     */
    private var rechargeInfo: RechargeInfo? = null
    /**
     * Last price result whose effective price was above zero. Its couponType preselects the coupon
     * dialog and goes into the order; resetting rechargeInfo does not clear it.
     */
    private var priceResponse: ComputePriceResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = ActivityRenewRechargeBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        val toolbar = getTitleBar() as? TitleBar
        toolbar?.setTitle("云手机续费")

        // The screen cannot work without at least one device, so it closes before the adapter,
        // presenter, listeners or EventBus registration are set up.
        devices = intent.getSerializableExtra("DEVICE_INFO_LIST") as? List<DeviceInfo>
        if (devices.isNullOrEmpty()) {
            finish()
            return
        }
        adapter = RechargeInfoAdapter()
        // Passes the same first-device type id and device count that requestRenewRechargeInfo
        // uses, so a pull-to-refresh asks for the same plan list as the first load.
        presenter = RenewRechargePresenter(devices!![0].payRechargeTypeId, devices!!.size, adapter!!)

        val recyclerView = mViewBinding.recyclerView
        // Each selection the adapter reports replaces rechargeInfo and asks for a new price for
        // that plan.
        adapter?.setOnSelectListener {
            rechargeInfo = it
            // 修改选中项时，需要刷新一下价格信息
            computePrice()
        }
        recyclerView.setAdapter(adapter)
        recyclerView.setLayoutManager(LinearLayoutManager(recyclerView.context))
        recyclerView.addItemDecoration(SpaceItemDecoration().setSpacing(16.intDpToPx(), 16.intDpToPx(), 16.intDpToPx()))
        recyclerView.setItemAnimator(null)
        val loaderLayout = mViewBinding.loaderLayout
        val errorView = LoaderLayout.ErrorView(this)
        // Retrying from the error view repeats the first load rather than going through the
        // presenter.
        loaderLayout.setRetryCallback(this::onRetryLoad)
        loaderLayout.setErrorView(errorView)
        loaderLayout.setLoadingView(LoaderLayout.LoadingView(this))

        // 设备名称文本
        val stringBuilder = StringBuilder("")
        // Appends each name followed by "、", then cuts the last character to drop the trailing
        // separator. For example, A and B build "A、B、" and display "A、B". The builder is never
        // empty here because devices was checked above.
        devices?.forEach {
            stringBuilder.append(it.name).append("、")
        }
        val devicesName = stringBuilder.substring(0, stringBuilder.length - 1)
        mViewBinding.deviceNamesText.text = devicesName

        // 设备数量
        val deviceNum = devices?.size ?: 1
        mViewBinding.deviceCountText.text = SpannableStringBuilder(
            R.string.renew_selected_device_count.getStringFormatted(deviceNum)
        ).highlightSpans(
            deviceNum.toString(),
            StyleSpan(Typeface.BOLD),
            AbsoluteSizeSpan(14.intDpToPx()),
            ForegroundColorSpan(R.color.primary01.getColor2())
        )
        val renewButton = mViewBinding.renewBtn
        // The submit action is tracked with the device count before submitRenewOrder runs, even
        // when that method then returns without opening a dialog.
        renewButton.setOnClickFastListener {
            ServiceLocator.getService(Analytics3::class.java).trackAction("renew_order_submit", mapOf("numbers" to (devices?.size ?: 0)))
            submitRenewOrder()
        }
        mViewBinding.agreementText.text = R.string.dialog_renew_recharge_agreement.getStringRes()
        // Makes the label part of the agreement text a link that opens the agreement page through
        // openRechargeHelp.
        EditTextHelper.setLinkText(
            mViewBinding.agreementText,
            R.string.dialog_renew_recharge_agreement_label.getStringRes(),
            false,
            R.color.primary02.getColor2(),
            this::openRechargeHelp
        )
        val refreshLayout = mViewBinding.refreshLayout
        refreshLayout.setHeaderHeight(60f)
        refreshLayout.setHeaderMaxDragRate(2.0f)
        refreshLayout.setOnRefreshListener(this::onPullRefresh)
        // Receives the results of presenter.refresh(). On success it selects the first plan again,
        // passing false unlike the first load, and shows the content. On error it shows the error
        // view and ends the refresh as failed.
        presenter?.setListener(object : RefreshLoadListDataPresenter.Listener() {
            override fun onRefreshComplete(isEmpty: Boolean, hasMore: Boolean) {
                // 下拉刷新后，选中第一个选项
                adapter?.setSelectedPosition(0, false)
                mViewBinding.loaderLayout.showContent()
                mViewBinding.refreshLayout.finishRefresh(0, true, hasMore)
            }

            // Load-more callbacks do nothing; the list is only ever refreshed as a whole.
            override fun onLoadMoreComplete(hasMore: Boolean) {}

            override fun onRefreshError(errorCode: Int, errorMessage: String) {
                // 刷新页面出错
                mViewBinding.loaderLayout.showError()
                mViewBinding.refreshLayout.finishRefresh(false)
            }

            override fun onLoadMoreError(errorCode: Int, errorMessage: String) {}
        })
        // Fetches the coupons for the selected plan and device count; without a selected plan that
        // has an id, the tap does nothing. Both failure shapes only toast their message.
        mViewBinding.couponSelectBtn.setOnClickFastListener {
            val activity = this@RenewRechargeActivity.getActivity() as? BaseActivity
            if (activity != null) {
                // launchWhenStarted runs the request only while the activity is at least started.
                activity.lifecycleScope.launchWhenStarted {
                    val recharge = rechargeInfo ?: return@launchWhenStarted
                    val rechargeId = recharge.id ?: return@launchWhenStarted
                    val response = ServiceLocator.getService(OrderApi::class.java).getMyCoupons(rechargeId, devices?.size ?: 1)
                    if (response is ApiResult.Failure) {
                        ToastUtils.showToastText(response.message)
                    } else if (response is ApiResult.ErrorResult) {
                        ToastUtils.showToastText(response.getMessage())
                    } else {
                        // 拿到了应用的优惠券列表
                        val couponList = (response as ApiResult.Success<CouponListResponse>).data.getCoupons()
                        val dialog = BottomCouponDetailDialog(
                            activity,
                            couponList,
                            // 如果已经选择了优惠券，则使用已选择的优惠券信息，否则使用当前订单的优惠券信息
                            // 如果都没有，则为 null
                            rechargeInfo?.selectedCouponType ?: this@RenewRechargeActivity.priceResponse?.couponType
                        ) {
                            // 设置选中的优惠券信息
                            rechargeInfo?.selectedCouponType = it?.couponType ?: "init_price"
                            // 重新计算金额
                            computePrice()
                        }
                        dialog.show()
                    }
                }
            }
        }
        presenter?.attach(this)
        EventBus.getDefault().register(this)
        requestRenewRechargeInfo()
    }

    /**
     * 请求续费套餐
     */
    private fun requestRenewRechargeInfo() {
        // Shows the loading view first; only the response branches below switch it to content or
        // error.
        mViewBinding.loaderLayout.showLoading()
        this.lifecycleScope.launchWhenStarted {
            // 从 devices 中获取续费套餐信息
            if (devices.isNullOrEmpty()) {
                return@launchWhenStarted
            }
            // 这里，devices 的 payRechargeTypeId 可能会为空
            val payRechargeTypeId = devices!![0].payRechargeTypeId
            if (payRechargeTypeId.isNullOrBlank()) {
                return@launchWhenStarted
            }
            // Asks for the "repay" plans of the first device's type id, priced for the whole
            // device count.
            val response = ServiceLocator.getService(RechargeListApi::class.java).getRechargeListInfoByPayRechargeTypeId(
                "repay",
                devices!![0].payRechargeTypeId!!,
                devices!!.size
            )
            // Both failure shapes log and show the error view, whose retry calls this method
            // again.
            if (response is ApiResult.Failure) {
                Logger2.error(this::class.java.simpleName, "request renew recharge info error, code: ${response.code}, msg: ${response.message}")
                mViewBinding.loaderLayout.showError()
            } else if (response is ApiResult.ErrorResult) {
                Logger2.error(this::class.java.simpleName, "request renew recharge info error, code: ${response.getCode()}, msg: ${response.getMessage()}")
                mViewBinding.loaderLayout.showError()
            } else {
                val list = (response as ApiResult.Success<List<RechargeListInfo>>).data
                mViewBinding.loaderLayout.showContent()
                // Only the first group's rechargeList is used. An empty response or empty group
                // shows the content with no plans and no selection.
                if (list.isNotEmpty() && !list[0].rechargeList.isNullOrEmpty()) {
                    // 请求到了续费套餐的所有可用价格，更新 UI
                    presenter?.submitList(list[0].rechargeList!!)
                    adapter?.setSelectedPosition(0)
                }
            }
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDevicesExpired(event: DevicesExpiredEvent) {
        if (!isFinishing) {
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOrderPayResult(event: OrderPayResultEvent) {
        Logger2.debug("RenewRechargeActivity", "onOrderPayResult ${event.payResult}")
        // Dropping the selection stops price and submit actions until a plan is selected again. If
        // a refresh is already running, it is left to finish, and its listener selects the first
        // plan.
        rechargeInfo = null
        if (mViewBinding.refreshLayout.isRefreshing) {
            return
        }
        adapter?.clearSelection()
        // autoRefresh fires the refresh listener, so this ends in onPullRefresh and
        // presenter.refresh().
        mViewBinding.refreshLayout.autoRefresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRechargePriceDifferent(event: EmptyMarker) {
        rechargeInfo = null
        if (mViewBinding.refreshLayout.isRefreshing) {
            return
        }
        adapter?.clearSelection()
        mViewBinding.refreshLayout.autoRefresh()
    }

    private fun computePrice() {
        // A selected plan with an id is required before anything is requested.
        rechargeInfo ?: return
        rechargeInfo?.id ?: return
        this.lifecycleScope.launchWhenStarted {
            // Sends the plan id, the device count, include_coupons set to 1 and the list of device
            // ids.
            val params = hashMapOf<String, Any>(
                "recharge_id" to rechargeInfo!!.id!!,
                "count" to devices!!.size,
                "include_coupons" to 1,
                "device_ids" to devices!!.map {
                    it.id
                }
            )
            // 只有已经选中了优惠券，才设置优惠券信息
            if (!rechargeInfo!!.selectedCouponType.isNullOrBlank()) {
                params["preferential_type"] = rechargeInfo?.selectedCouponType!!
            }
            val response = ServiceLocator.getService(OrderApi::class.java).computePrice(params)
            if (response is ApiResult.Failure) {
                Logger2.error("RenewRechargeActivity", "compute price error, errorCode: ${response.code}, errorMsg: ${response.message}")
                ToastUtils.showToastText(response.message)
            } else if (response is ApiResult.ErrorResult) {
                Logger2.error("RenewRechargeActivity", "compute price error, errorCode: ${response.getCode()}, errorMsg: ${response.getMessage()}")
                ToastUtils.showToastText(response.getMessage())
            } else {
                val result = (response as ApiResult.Success<ComputePriceResponse>).data
                val totalPrice = result.getEffectivePrice()
                Logger2.debug("RenewRechargeActivity", "totalPrice is $totalPrice")
                // A price of zero or less is ignored, so the price text, the coupon display and
                // priceResponse keep their previous values. For example, an effective price of 0.0
                // leaves the old price showing.
                if (totalPrice > 0.0) {
                    mViewBinding.priceText.text = RechargeInfo.formatPrice(totalPrice)
                    updatePriceDisplay(result)
                    priceResponse = result
                }
            }
        }
    }

    private fun submitRenewOrder() {
        rechargeInfo ?: return
        rechargeInfo?.id ?: return
        val deviceNum = devices!!.size
        // The order total is parsed back from the displayed text, so it is the last positive price
        // computePrice wrote. Text that does not parse gives null, and submission stops at the
        // check below.
        val price = mViewBinding.priceText.text.toString().toDoubleOrNull()
        if (deviceNum < 1 || (price ?: 0.0) <= 0.0) {
            return
        }
        val router = ServiceLocator.getService(OrderRouterProvider::class.java)
        // Opens the pay-type dialog with the plan id, device count, coupon type, device ids and
        // total price.
        router.showPayTypeDialog(this, false, PayOrderParam(
            rechargeId = rechargeInfo!!.id!!,
            count = deviceNum,
            extra = PayOrderExtra(
                couponType = priceResponse?.couponType,
                deviceIds = devices!!.mapNotNull {
                    it.id
                },
                totalPrice = price!!
            )
        ))
    }

    /**
     * Chooses between three coupon displays. With no manual choice and hasCoupon exactly false,
     * the button is hidden; a null hasCoupon does not hide it. With no manual choice and an
     * "init_price" result, it shows "暂无可用". Otherwise it shows "未选择优惠" for "init_price", or "-￥"
     * plus the formatted reducedValue with an icon chosen by coupon type.
     */
    private fun updatePriceDisplay(computePriceResponse: ComputePriceResponse) {
        if (rechargeInfo?.selectedCouponType == null && computePriceResponse.hasCoupon == false) {
            // 如果没有手动设置过优惠信息并且没有任何可用优惠则不显示下拉
            mViewBinding.couponSelectBtn.visibility = View.GONE
            return
        }
        if (rechargeInfo?.selectedCouponType == null && computePriceResponse.couponType == "init_price") {
            // 没有手动设置过优惠信息且当前为原价时，提示暂无可用
            mViewBinding.couponSelectBtn.visibility = View.VISIBLE
            mViewBinding.couponText.text = "暂无可用"
            mViewBinding.couponTypeIcon.setImageResource(R.drawable.ic_arrow_all_down)
            return
        }
        mViewBinding.couponSelectBtn.visibility = View.VISIBLE
        if (computePriceResponse.couponType == "init_price") {
            mViewBinding.couponText.text = "未选择优惠"
            mViewBinding.couponTypeIcon.setImageResource(R.drawable.ic_arrow_all_down)
        } else {
            mViewBinding.couponText.text = "-￥${RechargeInfo.formatPrice(computePriceResponse.reducedValue)}"
            when (computePriceResponse.couponType) {
                "first_purchase" -> {
                    mViewBinding.couponTypeIcon.setImageResource(R.drawable.ic_coupon_first_purchase)
                }
                "group_purchase" -> {
                    mViewBinding.couponTypeIcon.setImageResource(R.drawable.ic_coupon_group_purchase)
                }
                else -> {
                    mViewBinding.couponTypeIcon.setImageResource(R.drawable.ic_coupon_other)
                }
            }
        }
        // Reached only in the last case, so the row price in the adapter is updated only when the
        // full coupon display is shown.
        rechargeInfo?.also {
            adapter?.updatePrice(it, computePriceResponse)
        }
    }

    /**
     * Reloads through the presenter, whose listener handles the result.
     */
    private fun onPullRefresh(refreshLayout: RefreshLayoutApi) {
        // 下拉刷新
        presenter?.refresh()
    }

    /**
     * Starts the same first load as onCreate, including its loading view.
     */
    private fun onRetryLoad() {
        // 请求出错，重新请求
        requestRenewRechargeInfo()
    }

    private fun openRechargeHelp(view: View, label: String) {
        // Opens the agreement URL from CGService as a web page with no title.
        ServiceLocator.getService(CGServiceRouterProvider::class.java).openWebPage(
            context = this,
            url = CGService.instance.agreementUrl,
            title = null
        )
    }
}
