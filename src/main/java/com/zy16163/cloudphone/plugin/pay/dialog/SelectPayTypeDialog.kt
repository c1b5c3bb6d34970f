/*
 * Lets the user pick a payment method for a recharge order, then creates the order on the server
 * and hands it to a payment SDK or to a QR-code dialog. In onCreate the method list is built and
 * the pay button is wired. A click writes the chosen method into the shared payOrderParam. For
 * purchases it also fills extra.regions from a media-server probe before trackAndPay logs
 * analytics and routes to payByQRCode or payByChannel. Both routes run coroutines in the
 * activity's lifecycleScope and send server errors through handleCreateOrderError. Once a payment
 * outcome arrives, they post OrderPayResultEvent on EventBus.
 */
package com.zy16163.cloudphone.plugin.pay.dialog

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.netease.nepaggregate.sdk.open.NEPAggregatePay
import com.netease.nepaggregate.sdk.open.NEPAggregatePayResult
import com.zy16163.cloudphone.api.data.PayOrderParam
import com.zy16163.cloudphone.api.data.RechargeInfo
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.commonui.dialog.BaseDialog
import com.zy16163.cloudphone.core.CustomDialog
import com.zy16163.cloudphone.core.DevicesExpiredEvent
import com.zy16163.cloudphone.core.DialogHelper
import com.zy16163.cloudphone.core.DialogSelectPayTypeBinding
import com.zy16163.cloudphone.core.EmptyMarker
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.MediaServerCallback
import com.zy16163.cloudphone.core.OrderApi
import com.zy16163.cloudphone.core.OrderRouterProvider
import com.zy16163.cloudphone.core.PayIcon
import com.zy16163.cloudphone.core.PayResultCallback
import com.zy16163.cloudphone.core.OrderPayResultEvent
import com.zy16163.cloudphone.core.PayTypeItem
import com.zy16163.cloudphone.core.PluginLifecycle
import com.zy16163.cloudphone.core.QQPay
import com.zy16163.cloudphone.core.RechargeNotExistEvent
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.RechargeUnderStockEvent
import com.zy16163.cloudphone.core.ToastMessages
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.errorCode
import com.zy16163.cloudphone.core.errorMessage
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.core.logError
import com.zy16163.cloudphone.core.isEmptyOrNull
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.plugin.pay.PayCode
import com.zy16163.cloudphone.plugin.pay.adapter.PayTypeAdapter
import org.json.JSONObject

/**
 * isPay selects the purchase flow over the renewal flow: it turns on the media-server probe and
 * picks the analytics labels and event names. payOrderParam is changed in place by the click
 * handler before any request sends it.
 */
class SelectPayTypeDialog(
    private val activity: FragmentActivity,
    private val isPay: Boolean,
    private val payOrderParam: PayOrderParam
) : BaseDialog(activity) {

    private lateinit var mViewBinding: DialogSelectPayTypeBinding
    /**
     * Stays null until the adapter reports a selection. While it is null, a pay-button click does
     * nothing at all.
     */
    private var selectedPayType: PayTypeItem? = null
    /**
     * Created once in onCreate and then reused. It is shown on each pay click and dismissed when a
     * request returns or the media-server probe comes back empty.
     */
    private var loadingDialog: CustomDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        mViewBinding = DialogSelectPayTypeBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)

        super.onCreate(savedInstanceState)

        val v = mViewBinding

        val payCloseBtn = v.payCloseBtn
        payCloseBtn.setOnClickFastListener {
            dismiss()
        }

        val adapter = PayTypeAdapter()

        val payTypeList = v.payTypeList
        // The list has two or three entries, depending on whether QR-code pay is enabled in
        // buildPayTypes.
        adapter.setContents(buildPayTypes())
        adapter.setOnItemSelectedListener { selectedPayType = it }
        payTypeList.layoutManager = LinearLayoutManager(payTypeList.context)
        // Preselects the first entry, which is the QR-code option when it is enabled and Alipay
        // otherwise.
        adapter.selectItem(0)
        payTypeList.adapter = adapter
        payTypeList.itemAnimator = null // disable animator

        // The displayed price comes from extra.totalPrice, the same value that trackAndPay reports
        // as order_money.
        v.priceText.text = RechargeInfo.PriceFormatter.formatPrice(payOrderParam.extra.totalPrice)
        if (loadingDialog == null) {
            loadingDialog = DialogHelper.showLoading(activity, null, false)
        }

        v.payBtn.setOnClickFastListener {
            val pg = selectedPayType
            if (pg != null) {
                loadingDialog?.show()
                // The chosen method is stored on the shared order param, so the createOrder or
                // createQrCode request that follows carries it.
                payOrderParam.payMethod = pg.method

                if (isPay) {
                    // Purchases first probe the media servers, and the returned addresses become
                    // extra.regions. An empty or null result shows a toast, closes the loading
                    // dialog and creates no order.
                    ServiceLocator.get(PluginLifecycle::class.java)
                        .testMediaServers2(object : MediaServerCallback {
                            override fun onResult(out: Array<out String>) {
                                if (out.isEmptyOrNull()) {
                                    ToastUtils.showToast(ToastMessages.noMediaServer)
                                    loadingDialog?.dismiss()
                                    return
                                }
                                payOrderParam.extra.regions = out.toList()
                                trackAndPay(pg)
                            }
                        })
                } else {
                    trackAndPay(pg)
                }
            }
        }
    }

    /**
     * Turns a server failure into EventBus notifications plus a toast. Codes 40002, 40003 and
     * 40006 each post their own event before toasting the server message. Code 2 updates stock,
     * and any other code only toasts the message.
     */
    private fun handleCreateOrderError(error: ApiResult.Failure) {
        val code = error.code
        val msg = error.message
        val errBody = error.errorBody

        when (code) {
            40002 -> {
                EventBus.getDefault().post(RechargeNotExistEvent())
                ToastUtils.showToastText(msg)
            }

            40003 -> {
                EventBus.getDefault().post(DevicesExpiredEvent())
                ToastUtils.showToastText(msg)
            }

            2 -> {
                // stock shortage: the raw error body carries the remaining count
                errBody?.body?.let { errData ->
                    var remain = 0
                    try {
                        // Example: a body of {"data":{"remain":3}} gives remain 3, so the server
                        // message is toasted and RechargeUnderStockEvent(rechargeId, 3) is posted.
                        // Malformed JSON or a missing field leaves remain at 0, which shows the
                        // out-of-stock toast instead. If errorBody or its body is null, nothing is
                        // shown or posted.
                        val obj = JSONObject(errData).optJSONObject("data")
                        remain = obj?.optInt("remain") ?: 0
                    } catch (ignore: Exception) {
                    }
                    Logger2.warn("SelectPayTypeDialog", "create order error, update stock: $remain")
                    if (remain == 0) { // 无库存
                        ToastUtils.showToast(ToastMessages.outOfStock)
                    } else {
                        ToastUtils.showToastText(msg)
                    }
                    // 更新库存
                    EventBus.getDefault().post(
                        RechargeUnderStockEvent(
                            payOrderParam.rechargeId,
                            remain
                        )
                    )
                }
            }

            40006 -> {
                EventBus.getDefault().post(EmptyMarker())
                ToastUtils.showToastText(msg)
            }

            else -> ToastUtils.showToastText(msg)
        }
    }

    /**
     * Alipay and WeChat are always listed, and QR-code pay is added first only when the order
     * router enables it. The last two strings of each entry are the method and channel values that
     * trackAndPay and launchPay compare against.
     */
    private fun buildPayTypes(): List<PayTypeItem> {
        val payTypes = arrayListOf<PayTypeItem>()
        if (ServiceLocator.get(OrderRouterProvider::class.java).isQrCodePayEnabled()) {
            payTypes += PayTypeItem(
                PayIcon.qrcode, "扫码支付",
                "qrcode_pay", "qrcodepay"
            )
        }
        payTypes += PayTypeItem(
            PayIcon.alipay, "支付宝支付",
            "alipay_sdk", "alipay"
        )
        payTypes += PayTypeItem(
            PayIcon.wechat, "微信支付",
            "wechat_sdk", "wxpay"
        )
        return payTypes
    }

    private fun trackAndPay(pg: PayTypeItem) {
        // The timestamp is in whole seconds, so 12,345 ms becomes 12. goods_name is a purchase or
        // renewal label with the rechargeId appended.
        ServiceLocator.get(Analytics3::class.java)
            .trackAction(
                "order", mapOf(
                    "timestamp" to System.currentTimeMillis() / 1000,
                    "goods_name" to (if (isPay) "购买订单" else "续费订单") + payOrderParam.rechargeId,
                    "order_money" to payOrderParam.extra.totalPrice
                )
            )
        // Only the QR-code entry's method takes the QR route. Every other entry is paid through
        // its channel string.
        if (pg.method == "qrcode_pay") {
            payByQRCode()
        } else {
            payByChannel(pg.channel)
        }
    }

    /**
     * Creates the order on the server and, on success, passes its bizData to launchPay as the SDK
     * order info. All of the outcome handling lives in the callback built here.
     */
    private fun payByChannel(channel: String) {
        activity.lifecycleScope.launch {
            val result = ServiceLocator.get(OrderApi::class.java).createOrder(payOrderParam)
            when (result) {
                is ApiResult.Failure -> {
                    val raw = result.errorBody
                    val rawCode = raw?.httpCode
                    val rawErr = raw?.body
                    Logger2.warn(
                        "SelectPayTypeDialog",
                        "create order error, code: ${result.code}, msg: ${result.message}, raw httpCode: $rawCode, raw errContent: $rawErr"
                    )
                    // Error handling runs before the loading dialog is dismissed, so the toast and
                    // events fire while the spinner is still up.
                    handleCreateOrderError(result)
                    loadingDialog?.dismiss()
                }

                is ApiResult.ErrorResult -> {
                    // ErrorResult is rebuilt as a Failure so that it follows the same logging and
                    // handleCreateOrderError path as a direct Failure.
                    val error = ApiResult.Failure(
                        result.errorCode(),
                        result.errorMessage(),
                        result.errorBody
                    )
                    val raw = error.errorBody
                    val rawCode = raw?.httpCode
                    val rawErr = raw?.body
                    Logger2.warn(
                        "SelectPayTypeDialog",
                        "create order error, code: ${error.code}, msg: ${error.message}, raw httpCode: $rawCode, raw errContent: $rawErr"
                    )
                    handleCreateOrderError(error)
                    loadingDialog?.dismiss()
                }

                is ApiResult.Success -> {
                    val data = result.data
                    // The loading dialog closes before the SDK opens. If bizData is null, the flow
                    // ends here with no toast, event or analytics.
                    loadingDialog?.dismiss()

                    data.bizData?.let { bizData ->
                        launchPay(activity, channel, bizData, object : PayResultCallback {
                            override fun onPayResult(code: Int, msg: String) {
                                // Any outcome closes this picker first. The toast is then chosen
                                // by the result code, and unknown codes fall to the generic
                                // failure message.
                                dismiss()
                                when {
                                    code == PayCode.SUCCESS.payCode -> {
                                        ToastUtils.showToastText(ToastMessages.paySuccess.getStringRes())
                                    }

                                    code == PayCode.ERROR_WX_NOT_INSTALL.payCode -> {
                                        ToastUtils.showToastText(ToastMessages.wxNotInstalled.getStringRes())
                                    }

                                    code == PayCode.ERROR_WX_NOT_SUPPORT_PAY.payCode -> {
                                        ToastUtils.showToastText(ToastMessages.wxNotSupportPay.getStringRes())
                                    }

                                    code == PayCode.ERROR_QQ_NOT_INSTALL.payCode -> {
                                        ToastUtils.showToastText(ToastMessages.qqNotInstalled.getStringRes())
                                    }

                                    code == PayCode.ERROR_QQ_NOT_SUPPORT_PAY.payCode -> {
                                        ToastUtils.showToastText(ToastMessages.qqNotSupportPay.getStringRes())
                                    }

                                    code == PayCode.FAIL_CANCEL.payCode -> {
                                        ToastUtils.showToastText(PayCode.FAIL_CANCEL.payDesc)
                                    }

                                    else -> {
                                        ToastUtils.showToastText(ToastMessages.payFailed.getStringRes())
                                    }
                                }
                                // On any non-success code the server-side order is cancelled using
                                // qrcodeId, but only when the response carried one.
                                if (code != PayCode.SUCCESS.payCode) {
                                    data.qrcodeId?.let { qrcodeId ->
                                        cancelOrder(qrcodeId)
                                    }
                                }
                                // Listeners get the rechargeId plus a success flag for every
                                // outcome, including user cancellation.
                                EventBus.getDefault()
                                    .post(
                                        OrderPayResultEvent(
                                            payOrderParam.rechargeId,
                                            code == PayCode.SUCCESS.payCode
                                        )
                                    )

                                // Analytics status is 1 only for SUCCESS and 0 for every other
                                // code. The event name follows isPay.
                                val status =
                                    if (code == PayCode.SUCCESS.payCode) 1 else 0
                                val eventName =
                                    if (isPay) "purchase_order_confirm" else "renew_order_confirm"
                                ServiceLocator.get(Analytics3::class.java).trackEvent(
                                    eventName,
                                    mapOf("status" to status)
                                )
                            }
                        })
                    }
                }
            }
        }
    }

    private fun payByQRCode() {
        activity.lifecycleScope.launch {
            // The QR flow asks the server for a QR code instead of an SDK order. Its failures are
            // handled exactly like the order failures in payByChannel.
            val result = ServiceLocator.get(OrderApi::class.java).createQrCode(payOrderParam)
            when (result) {
                is ApiResult.Failure -> {
                    val raw = result.errorBody
                    val rawCode = raw?.httpCode
                    val rawErr = raw?.body
                    Logger2.warn(
                        "SelectPayTypeDialog",
                        "create qrcode error, code: ${result.code}, msg: ${result.message}, raw httpCode: $rawCode, raw errContent: $rawErr"
                    )
                    handleCreateOrderError(result)
                    loadingDialog?.dismiss()
                }

                is ApiResult.ErrorResult -> {
                    val error = ApiResult.Failure(
                        result.errorCode(),
                        result.errorMessage(),
                        result.errorBody
                    )
                    val raw = error.errorBody
                    val rawCode = raw?.httpCode
                    val rawErr = raw?.body
                    Logger2.warn(
                        "SelectPayTypeDialog",
                        "create qrcode error, code: ${error.code}, msg: ${error.message}, raw httpCode: $rawCode, raw errContent: $rawErr"
                    )
                    handleCreateOrderError(error)
                    loadingDialog?.dismiss()
                }

                is ApiResult.Success -> {
                    val data = result.data
                    loadingDialog?.dismiss()
                    // The picker stays open behind the QR dialog and is dismissed only on a
                    // successful result, so after a failure the user can choose again.
                    val dialog = QRCodePayDialog(activity, payOrderParam, data)
                    dialog.setResultCallback(object : QRCodePayDialog.ResultCallback {
                        override fun onResult(result: Boolean) {
                            EventBus.getDefault()
                                .post(OrderPayResultEvent(payOrderParam.rechargeId, result))
                            if (result) {
                                ToastUtils.showToastText(ToastMessages.paySuccess.getStringRes())
                                dismiss()
                            } else {
                                // A failed or abandoned QR payment deletes the server QR code by
                                // its id, when the response has one.
                                data.id?.let { qc ->
                                    cancelOrder(qc)
                                }
                            }
                        }
                    })
                    dialog.show()
                }
            }
        }
    }


    /**
     * Runs without waiting for a result, in the activity's lifecycleScope, so it can outlive this
     * dialog. The deletion result is only logged and never shown to the user.
     */
    private fun cancelOrder(qrcodeId: String) {
        activity.lifecycleScope.launch {
            val cancelResult =
                ServiceLocator.get(OrderApi::class.java).deleteQrCode(qrcodeId)
            cancelResult.logError()
        }
    }

    /**
     * This activity parameter shadows the field. A null or finishing activity, or an empty channel
     * or orderInfo, reports ERROR_PARAMETER through the callback right away without contacting any
     * SDK.
     */
    private fun launchPay(
        activity: FragmentActivity?,
        channel: String,
        orderInfo: String,
        callback: PayResultCallback
    ) {
        if (activity == null || activity.isFinishing || TextUtils.isEmpty(channel) || TextUtils.isEmpty(
                orderInfo
            )
        ) {
            callback.onPayResult(
                NEPAggregatePayResult.PayCode.ERROR_PARAMETER.payCode,
                NEPAggregatePayResult.PayCode.ERROR_PARAMETER.payDesc
            )
            return
        }
        // wxpay and alipay go through NEPAggregatePay, whose result is translated by the matching
        // handler below. qqpay passes the callback straight to QQPay, and any other channel
        // reports ERROR_CHANNEL.
        when (channel) {
            "wxpay" -> NEPAggregatePay(activity).wxPay(orderInfo) { result ->
                onWxPayResult(
                    callback,
                    result
                )
            }

            "alipay" -> NEPAggregatePay(activity).aliPay(orderInfo) { result ->
                onAliPayResult(
                    callback,
                    result
                )
            }

            "qqpay" -> {
                QQPay().pay(activity, orderInfo, callback)
            }

            else -> callback.onPayResult(
                NEPAggregatePayResult.PayCode.ERROR_CHANNEL.payCode,
                NEPAggregatePayResult.PayCode.ERROR_CHANNEL.payDesc
            )
        }
    }

    /**
     * Forwards the aggregate result's code and description to the callback, then logs the
     * channel-level code, description and memo for diagnosis.
     */
    private fun onAliPayResult(callback: PayResultCallback, result: NEPAggregatePayResult) {
        callback.onPayResult(result.code.payCode, result.code.payDesc)
        Logger2.info(
            "SelectPayTypeDialog",
            "${result.channel}, ${result.channelCode}, ${result.channelDesc}, ${result.channelMemo}"
        )
    }

    /**
     * Same translation as onAliPayResult, applied to WeChat results. The callback runs before the
     * log line, so the picker is already dismissed when the log is written.
     */
    private fun onWxPayResult(callback: PayResultCallback, result: NEPAggregatePayResult) {
        callback.onPayResult(result.code.payCode, result.code.payDesc)
        Logger2.info(
            "SelectPayTypeDialog",
            "${result.channel}, ${result.channelCode}, ${result.channelDesc}, ${result.channelMemo}"
        )
    }
}
