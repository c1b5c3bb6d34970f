/*
 * Shows a payment dialog with a base64 PNG QR code and a countdown for how long the code stays
 * valid. When a push event reports that an order was created for this QR code, the dialog switches
 * to a countdown for paying that order. A main-looper Handler runs both countdowns: each second it
 * re-posts a copy of its message with arg1 one lower, and it stops and shows the invalid mask once
 * arg1 is zero. EventBus subscriptions are registered at the end of onCreate and unregistered in
 * onDismiss. The order-created event sets orderId and swaps the countdowns, and a matching paid
 * event sets paid and dismisses. On dismiss the optional ResultCallback gets the paid flag.
 */
package com.zy16163.cloudphone.plugin.pay.dialog

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.view.View
import com.zy16163.cloudphone.commonui.dialog.BaseDialog
import com.zy16163.cloudphone.core.ColorResources
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.FileDownloaderFacade
import com.zy16163.cloudphone.core.ImageRequestOptions
import com.zy16163.cloudphone.core.QrcodePayBinding
import org.greenrobot.eventbus.Subscribe
import com.zy16163.cloudphone.core.ToastMessages
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.removeHandlerMessages
import com.zy16163.cloudphone.core.sendSingleMessage
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.api.data.CreateQRCodeResult
import com.zy16163.cloudphone.api.data.PayOrderParam
import com.zy16163.cloudphone.api.data.RechargeInfo
import com.zy16163.cloudphone.api.push.data.response.ResponseOrderPaid
import com.zy16163.cloudphone.api.push.data.response.ResponseQRCodeOrderCreated
import org.greenrobot.eventbus.ThreadMode

class QRCodePayDialog(
    private val activity: Activity,
    private val payOrderParam: PayOrderParam,
    private val qrCodeResult: CreateQRCodeResult,
) : BaseDialog(activity) {

    /**
     * These are the Handler `what` codes. COUNTDOWN_WHAT counts down the QR code's validity and
     * EXPIRED_WHAT counts down the time left to pay the created order.
     */
    companion object {
        // 二维码有效期倒计时
        val COUNTDOWN_WHAT = 1

        // 订单支付倒计时
        val EXPIRED_WHAT = 2
    }

    private lateinit var viewBinding: QrcodePayBinding
    /**
     * Only onQRCodeOrderCreated assigns this, and onOrderPaid compares incoming events against it.
     */
    private var orderId: String? = null
    /**
     * Becomes true only in onOrderPaid and is handed to resultCallback in onDismiss.
     */
    private var paid: Boolean = false
    private var resultCallback: ResultCallback? = null

    /**
     * Runs on the main looper, so the view updates below happen on the UI thread. Each tick
     * handles one message and schedules the next one itself.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                COUNTDOWN_WHAT -> {
                    // arg1 of zero means time is up: the image is dimmed, the error mask and
                    // invalid marker are shown, and nothing more is posted, which ends the
                    // countdown.
                    if (msg.arg1 == 0) {
                        viewBinding.payQrcodeImage.alpha = 0.2f
                        viewBinding.payQrcodeErrMask.visibility = View.VISIBLE
                        viewBinding.payQrcodeInvalid.visibility = View.VISIBLE
                        viewBinding.payQrcodeTip.text = "二维码已失效，请重新下单"
                    } else {
                        // For arg1 = 30 the text is built around " 30s ". The span runs from start
                        // to the length right after appending, so only "30s" gets the highlight
                        // color.
                        viewBinding.payQrcodeTip.text = SpannableStringBuilder().apply {
                            append("二维码将在")
                            append(" ")
                            val start = length
                            append(msg.arg1.toString() + "s")
                            setSpan(
                                ForegroundColorSpan(ColorResources.highlightColor.getColor2()),
                                start,
                                length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            append(" ")
                            append("后失效")
                        }

                        // A copy is posted because the Looper recycles msg once handleMessage
                        // returns. Example: arg1 = 30 posts 29 after 1000 ms, so a timeLeft of 30
                        // reaches the zero branch about 30 seconds later.
                        Message.obtain(msg).let {
                            it.arg1 -= 1
                            sendMessageDelayed(it, 1000)
                        }
                    }
                }

                // This is the order payment phase. While time remains, the mask and progress bar
                // stay visible as a waiting state, and at zero the progress bar is hidden.
                EXPIRED_WHAT -> {
                    if (msg.arg1 == 0) {
                        viewBinding.payQrcodeImage.alpha = 0.2f
                        viewBinding.payQrcodeErrMask.visibility = View.VISIBLE
                        viewBinding.payQrcodeInvalid.visibility = View.VISIBLE
                        viewBinding.progressBar.visibility = View.GONE
                        viewBinding.payQrcodeTip.text = "订单已失效，请重新下单"
                    } else {
                        viewBinding.payQrcodeErrMask.visibility = View.VISIBLE
                        viewBinding.progressBar.visibility = View.VISIBLE
                        viewBinding.payQrcodeTip.text = SpannableStringBuilder().apply {
                            append("请在")
                            append(" ")
                            val start = length
                            append(msg.arg1.toString() + "s")
                            setSpan(
                                ForegroundColorSpan(ColorResources.highlightColor.getColor2()),
                                start,
                                length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            append(" ")
                            append("内支付")
                        }

                        Message.obtain(msg).let {
                            it.arg1 -= 1
                            sendMessageDelayed(it, 1000)
                        }
                    }
                }
            }
        }
    }

    /**
     * The content view is set before super.onCreate, so BaseDialog's onCreate runs with the layout
     * already attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        viewBinding = QrcodePayBinding.inflate(layoutInflater)
            .also {
                it.payPrice.text = RechargeInfo.formatPrice(payOrderParam.extra.totalPrice)
                it.payCloseBtn.setOnClickFastListener { dismiss() }
            }

        setContentView(viewBinding.root)
        super.onCreate(savedInstanceState)

        // A null or empty string yields null, and so does any string Base64.decode rejects with an
        // exception. The data-URL prefix is stripped first, so both raw base64 and
        // "data:image/png;base64," forms decode.
        val qrcodeBytes = qrCodeResult.qrcode?.takeIf { it.isNotEmpty() }?.let {
            try {
                Base64.decode(it.removePrefix("data:image/png;base64,").trim(), Base64.DEFAULT)
            } catch (e: Exception) {
                null
            }
        }
        // An empty decoded array is treated like a decode failure and only shows a toast.
        if (qrcodeBytes != null && qrcodeBytes.isNotEmpty()) {
            FileDownloaderFacade.httpLoader.load(
                activity,
                viewBinding.payQrcodeImage,
                ImageRequestOptions(qrcodeBytes).apply { disableCaching() }
            )
        } else {
            ToastUtils.showToast(ToastMessages.qrcodeDecodeFailed)
        }

        // The validity countdown starts from the server's timeLeft whether or not the image
        // loaded.
        COUNTDOWN_WHAT.sendSingleMessage(handler, qrCodeResult.timeLeft)

        // Registered last, once viewBinding and the handler are ready, because the subscribers
        // touch both.
        EventBus.getDefault().register(this)
    }

    override fun onDismiss(dialog: DialogInterface?) {
        // Unregistering first stops later events from acting on a closed dialog. The callback then
        // gets the paid flag once per dismiss.
        EventBus.getDefault().unregister(this)
        resultCallback?.onResult(paid)
        super.onDismiss(dialog)
    }

    /**
     * MAIN thread mode delivers events on the UI thread, which dismiss requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOrderPaid(event: ResponseOrderPaid) {
        if (event.orderId == orderId) {
            paid = true
            dismiss()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQRCodeOrderCreated(event: ResponseQRCodeOrderCreated) {
        // Events for other QR codes are ignored. The QR countdown is removed before the order
        // countdown starts, so the two never both write payQrcodeTip.
        if (event.qrcodeCodeId == qrCodeResult.id) {
            orderId = event.orderId
            COUNTDOWN_WHAT.removeHandlerMessages(handler)
            EXPIRED_WHAT.sendSingleMessage(handler, event.timeLeft)
        }
    }

    /**
     * Replaces any earlier callback. It must be set before dismissal to be notified.
     */
    fun setResultCallback(callback: ResultCallback) {
        this.resultCallback = callback
    }

    fun interface ResultCallback {
        fun onResult(paid: Boolean)
    }
}
