/*
 * Shows the full-screen panel that follows a successful payment. It lists the exchange codes one
 * per line, then a two-line summary in which the recharge type with its day count and the
 * formatted expiry time are highlighted. The confirm button copies the code list to the system
 * clipboard. The close button first opens a message dialog warning that the codes cannot be looked
 * up later, and only that dialog's callback dismisses this one. onCreate sets the content view,
 * window mode and background size before calling super.onCreate, and changes the background margin
 * and fills the views only after it.
 */
package com.zy16163.cloudphone.api.exchange.dialog

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.FrameLayout
import com.zy16163.cloudphone.commonui.dialog.BaseDialog
import com.zy16163.cloudphone.core.DateUtils
import com.zy16163.cloudphone.core.DialogBottomExchangeCodeOrderBinding
import com.zy16163.cloudphone.core.DialogHelper
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.StringIds
import com.zy16163.cloudphone.core.StyleIds
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.highlightSpans
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.setOnClickFastListener

/**
 * 支付成功的对话框
 */
class BottomExchangeCodeOrderDialog(
    private val ac: Activity,
    private val exchangeCodeList: List<String>,
    private val rechargeTypeName: String,
    private val exchangeCodeValidTime: Long,
    private val exchangeCodeDays: String
) : BaseDialog(ac) {
    /**
     * Created in onCreate; because it is lateinit, reading it before then throws.
     */
    private lateinit var mViewBinding: DialogBottomExchangeCodeOrderBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        mViewBinding = DialogBottomExchangeCodeOrderBinding.inflate(layoutInflater)
        contentView = mViewBinding.root
        setWindowMode(BaseDialog.WindowMode.FULL_SCREEN)
        setBackgroundLayoutParams(
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )
        super.onCreate(savedInstanceState)

        //需要自己处理弹窗位置
        background.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ).also { lp ->
            lp.topMargin = 100.intDpToPx()
        }
        // A clickable panel consumes the touches that land on it, so they are not passed to the
        // views behind it.
        background.isClickable = true

        mViewBinding.titleText.text = "支付成功"

        // Every code, the last one included, gets a trailing newline, so codes A and B give
        // "A\nB\n" and an empty list gives empty text; the confirm button copies this same text
        // from the view.
        val exchangeCodeListString = exchangeCodeList.joinToString("") { code ->
            "$code\n"
        }
        mViewBinding.exchangeCodeText.text = exchangeCodeListString

        // The first highlight call is given this exact string, so it is built once; for example,
        // type name X with days 30 gives X-30天.
        val rechargeTypeNameDays = "$rechargeTypeName-${exchangeCodeDays}天"
        val validTime = DateUtils.formatChineseDateTime(exchangeCodeValidTime)
        val resultStr = StringIds.bce_pay_success_tips_1.getStringFormatted(rechargeTypeNameDays) +
                "\n" + StringIds.bce_pay_success_tips_2.getStringFormatted(validTime)

        val builder = SpannableStringBuilder(resultStr)
        val highlightColorResId = StyleIds.resourceId
        mViewBinding.orderInfoText.text = builder
            .highlightSpans(
                rechargeTypeNameDays,
                StyleSpan(Typeface.BOLD),
                AbsoluteSizeSpan(12.intDpToPx()),
                ForegroundColorSpan(highlightColorResId.getColor2())
            )
            .highlightSpans(
                validTime,
                StyleSpan(Typeface.BOLD),
                AbsoluteSizeSpan(12.intDpToPx()),
                ForegroundColorSpan(highlightColorResId.getColor2())
            )

        mViewBinding.closeButton.setOnClickListener { v ->
            showCopyWarning(v)
        }
        // Copies whatever the code text view currently holds. If the service lookup, the cast or
        // the clipboard write throws, the exception is logged and no success toast is shown.
        mViewBinding.confirmButton.setOnClickFastListener {
            try {
                val cm = ac.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cm.setPrimaryClip(
                    ClipData.newPlainText(
                        "",
                        mViewBinding.exchangeCodeText.text
                    )
                )
                ToastUtils.showToastText("复制成功")
            } catch (ex: Exception) {
                Logger2.w(ex)
            }
        }
    }

    private fun showCopyWarning(v: View) {
        // This dialog is dismissed only through the warning's callback; the warning itself is
        // shown right away.
        DialogHelper.showMessage(ac, "离开此页面后将无法查询兑换码，是否已复制?") { view ->
            dismissOnClick(view)
        }.show()
    }

    private fun dismissOnClick(view: View) {
        dismiss()
    }
}
