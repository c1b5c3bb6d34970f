/*
 * Lets the user enter codes, one per line, and submit them to get new devices or to renew existing
 * ones, depending on an integer usage value passed in the intent. onCreate reads the intent,
 * builds the title, usage banner and tips, and wires the confirm button. The button's label also
 * holds its state: "确认兑换" submits the codes, a successful submit switches it to "确认", and the next
 * click opens the exchange main page. Input passes through an InputFilter that keeps only letters,
 * digits and newlines up to a limit, and through a TextWatcher that resets the label and the text
 * colour after each edit. Invalid codes, whether from a success body or an error body, are painted
 * red by highlightInvalidCodes, which detaches the filter and the watcher while it replaces the
 * text.
 */
package com.zy16163.cloudphone.plugin.exchange.activity

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.BulletSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.api.data.RechargeTypeInfo
import com.zy16163.cloudphone.api.exchange.data.ExchangeNewDeviceParam
import com.zy16163.cloudphone.api.exchange.data.ExchangeRenewDeviceParam
import com.zy16163.cloudphone.core.ActivityExchangeCodeSubmitBinding
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.ColorRes
import com.zy16163.cloudphone.core.CustomDialog
import com.zy16163.cloudphone.core.DialogHelper
import com.zy16163.cloudphone.core.ExchangeApi
import com.zy16163.cloudphone.core.KeyboardUtils
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.core.MediaServerCallback
import com.zy16163.cloudphone.core.PluginLifecycle
import com.alibaba.android.arouter.launcher.ARouter as Router
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.StringRes
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.code
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.highlightSpans
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.message
import com.zy16163.cloudphone.core.orEmptyString
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.plugin.export.ActivityExtra.ExchangeCodeSubmitActivity.CodeUsage
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject

/**
 * Routed screen that also acts as its own keyboard visibility listener; keyboard callbacks only
 * arrive between onResume and onStop, where the listener is added and released.
 */
@Route(path = "/exchange/ExchangeCodeSubmitActivity")
class ExchangeCodeSubmitActivity : BaseActivity(), KeyboardUtils.OnKeyboardVisibilityListener {

    private val logTag = "ExchangeCodeSubmitActivity"
    /**
     * Caps the number of lines, not characters; the filter lets a newline through only while the
     * text would still have at most 100 lines.
     */
    private val maxCodeCount = 100
    lateinit var viewBinding: ActivityExchangeCodeSubmitBinding

    /**
     * Holds the ordinal of CodeUsage rather than the enum, so every check below compares integers
     * against NEW_DEVICES.ordinal or RENEW_DEVICES.ordinal.
     */
    private var codeUsage = CodeUsage.UNKNOWN.ordinal
    /**
     * Created once in onCreate and reused: each submit calls show, and every result branch
     * dismisses it.
     */
    private var loadingDialog: CustomDialog? = null

    /**
     * Shown for every usage in the secondary colour; the usage-specific lists below are appended
     * after them and drawn bold in the primary colour.
     */
    private val commonTips = listOf(
        "支持同时输入多个兑换码（上限100条）",
        "一行输入一个兑换码，通过回车换行",
        "兑换码中不能有空格等特殊字符"
    )
    private val newDeviceTips = listOf(
        "批量兑换时必须为同一机型的兑换码",
        "点击确认后，校验无效的兑换码将标红（无效指兑换码格式错误或已过期）"
    )
    private val renewDeviceTips = listOf(
        "兑换码全部需匹配机型类型",
        "兑换码数量需匹配已选台数",
        "兑换码可兑换天数需全部相同",
        "点击确认后，校验无效的兑换码将标红（无效指兑换码格式错误或已过期）"
    )

    /**
     * Extras read here are CODE_USAGE, POSTPONE_DEVICE_ID_LIST and RECHARGE_TYPE_INFO; the click
     * listener closes over the last two to build the renew request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewBinding = ActivityExchangeCodeSubmitBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        // 初始化数据
        codeUsage = intent?.getIntExtra("CODE_USAGE", CodeUsage.UNKNOWN.ordinal) ?: codeUsage
        // Read for every usage but only needed for RENEW_DEVICES, which requires a non-empty list
        // and a non-null type info.
        val renewDeviceList = intent?.getStringArrayListExtra("POSTPONE_DEVICE_ID_LIST")
        val renewDeviceTypeInfo = intent?.getSerializableExtra("RECHARGE_TYPE_INFO") as? RechargeTypeInfo
        // Calls finish when the usage is missing or unknown, or when a renew request lacks device
        // IDs or type info.
        if (codeUsage == CodeUsage.UNKNOWN.ordinal ||
            (codeUsage == CodeUsage.RENEW_DEVICES.ordinal &&
                    (renewDeviceList.isNullOrEmpty() || renewDeviceTypeInfo == null))) {
            finish()
        }

        // ActionBar
        val title = if (codeUsage == CodeUsage.NEW_DEVICES.ordinal) {
            "兑换新设备"
        } else {
            "请输入兑换码"
        }
        getTitleBar()?.setTitle(title)

        // 更新usage count
        if (codeUsage == CodeUsage.NEW_DEVICES.ordinal) {
            // The new-device flow has no preselected devices, so the banner is hidden.
            viewBinding.usageCount.visibility = View.GONE
        } else if (codeUsage == CodeUsage.RENEW_DEVICES.ordinal) {
            viewBinding.usageCount.visibility = View.VISIBLE
            // Joins the type name and the device count, e.g. name "X" with 3 IDs gives "X-3"; this
            // part of the formatted title gets bold, 14dp and accent-colour spans.
            val text = "${renewDeviceTypeInfo?.name}-${renewDeviceList?.size}"
            viewBinding.usageCount.text =
                (SpannableStringBuilder(StringRes.renewTitleFormat.getStringFormatted(text))).highlightSpans(text, StyleSpan(Typeface.BOLD), AbsoluteSizeSpan(14.intDpToPx()), ForegroundColorSpan(ColorRes.accent.getColor2()))
        }

        loadingDialog = DialogHelper.showLoading(this, null, false)

        // Both submit branches call splitInputCodes when the request is built, so they send the
        // text as it is at the moment of the click.
        viewBinding.confirmButton.setOnClickFastListener {
            // The label is compared as text, so the literals here must match the ones set by
            // updateConfirmButton and by the success branches.
            if (viewBinding.confirmButton.text == "确认兑换") {
                loadingDialog?.show()
                if (codeUsage == CodeUsage.NEW_DEVICES.ordinal) {
                    // 兑换新设备
                    val token = ServiceLocator.get(PluginLifecycle::class.java)
                    // The callback returns a list of media server regions; an empty result stops
                    // the exchange with a noRegion toast and never reaches the API.
                    token.testMediaServers2(object : MediaServerCallback {
                        override fun onResult(out: Array<out String>) {
                            if (out.isNullOrEmpty()) {
                                ToastUtils.showToast(StringRes.noRegion)
                                loadingDialog?.dismiss()
                                return
                            }

                            // Runs in lifecycleScope, so the request is cancelled if the activity
                            // is destroyed before it returns.
                            lifecycleScope.launch {
                                val exchangeApi = ServiceLocator.get(ExchangeApi::class.java)
                                // Sends the split codes together with the full region list
                                // returned by the callback.
                                val param = ExchangeNewDeviceParam(splitInputCodes(), out.asList())
                                val response = exchangeApi.exchangeNewDevice(param)
                                // Every branch dismisses the loading dialog. Only Success changes
                                // the label, and it first highlights any invalid codes the server
                                // still reported.
                                when (response) {
                                    is ApiResult.Success -> {
                                        // 校验无效code
                                        response.data.invalidCodeList?.let { invalidCodes ->
                                            highlightInvalidCodes(invalidCodes)
                                        }
                                        loadingDialog?.dismiss()
                                        // Set after highlightInvalidCodes, whose setText runs with
                                        // the watcher removed, so the label stays "确认" until the
                                        // user edits the text.
                                        viewBinding.confirmButton.text = "确认"
                                        // 兑换成功，toast提示
                                        ToastUtils.showToastText(response.data.msg)
                                    }

                                    is ApiResult.Failure -> {
                                        // 校验无效code
                                        parseInvalidCodes(response.errorBody?.body)
                                        ToastUtils.showToastText(response.message)
                                        loadingDialog?.dismiss()
                                    }

                                    is ApiResult.ErrorResult -> {
                                        // Repackages the error as a Failure so that it is handled
                                        // exactly like the Failure branch above.
                                        val failureResponse = ApiResult.Failure(
                                            response.code,
                                            response.message,
                                            response.errorBody)
                                        // 校验无效code
                                        parseInvalidCodes(failureResponse.errorBody?.body)
                                        ToastUtils.showToastText(failureResponse.message)
                                        loadingDialog?.dismiss()
                                    }
                                }
                            }
                        }
                    })
                } else if (codeUsage == CodeUsage.RENEW_DEVICES.ordinal) {
                    // 兑换续费
                    lifecycleScope.launch {
                        val exchangeApi = ServiceLocator.get(ExchangeApi::class.java)
                        // Builds the renew request from the codes, a copy of the intent's device
                        // IDs (an empty list if they are null), and the type info's mobileType.
                        val param = ExchangeRenewDeviceParam(
                            splitInputCodes(),
                            renewDeviceList?.toMutableList() ?: mutableListOf(),
                            renewDeviceTypeInfo?.mobileType.orEmptyString()
                        )
                        val response = exchangeApi.exchangeRenewDevice(param)
                        when (response) {
                            is ApiResult.Success -> {
                                // 校验无效code
                                response.data.invalidCodeList?.let { invalidCodes ->
                                    highlightInvalidCodes(invalidCodes)
                                }
                                loadingDialog?.dismiss()
                                viewBinding.confirmButton.text = "确认"
                                // 兑换成功，toast提示
                                ToastUtils.showToastText(response.data.msg)
                            }

                            is ApiResult.Failure -> {
                                // 校验无效code
                                parseInvalidCodes(response.errorBody?.body)
                                ToastUtils.showToastText(response.message)
                                loadingDialog?.dismiss()
                            }

                            is ApiResult.ErrorResult -> {
                                // Same repackaging as in the new-device flow: the error body is
                                // searched for invalid codes and the message is shown as a toast.
                                val failureResponse = ApiResult.Failure(
                                    response.code,
                                    response.message,
                                    response.errorBody
                                )
                                // 校验无效code
                                parseInvalidCodes(failureResponse.errorBody?.body)
                                ToastUtils.showToastText(failureResponse.message)
                                loadingDialog?.dismiss()
                            }
                        }
                    }
                }
            } else if (viewBinding.confirmButton.text == "确认") {
                // 跳转兑换页面
                Router.getInstance().build("/exchange/ExchangeMainActivity").navigation(this)
            }
        }

        // Runs after the listener is wired; updateConfirmButton disables the button while the
        // input is blank.
        setupTipText()
        updateConfirmButton()
        setupInputFilters()
    }

    /**
     * Splits on newline and drops blank lines, e.g. "A1\n\nB2\n" gives ["A1", "B2"], in input
     * order with duplicates kept.
     */
    private fun splitInputCodes(): List<String> {
        // 分割，去空行
        val inputCodes = viewBinding.codeInput.text.toString().split('\n').filter { it.isNotBlank() }
        // 替换结果未被使用，返回的仍是分割后的原始内容
        inputCodes.forEach {
            it.replace("\\s".toRegex(), "")
        }
        return inputCodes
    }

    /**
     * Colours every occurrence of each invalid code, including an occurrence inside a longer line,
     * then writes the styled text back into the field.
     */
    private fun highlightInvalidCodes(invalidCodeList: List<String>) {
        Logger2.e(logTag, "invalidCodeList: $invalidCodeList")

        // Copying the current text keeps the spans it already has; the new error-colour spans are
        // added on top of them.
        val spannableString = SpannableStringBuilder(viewBinding.codeInput.text)
        invalidCodeList.forEach {
            var start = 0
            while (start > -1) {
                // Trace: text "AB12\nXAB12" with code "AB12" finds 0 and colours 0..4, resumes at
                // 4, finds 6 and colours 6..10, resumes at 10, gets -1 and stops.
                start = spannableString.indexOf(it, start)
                if (start > -1) {
                    spannableString.setSpan(
                        ForegroundColorSpan(ColorRes.error.getColor2()),
                        start,
                        start + it.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )

                    // ab图
                    // 原输入场景：abcdefg
                    // 当前匹配ab，则高亮ab，继续向后匹配，后续匹配字符从abcdefg中的c开始
                    // | 1 | 2 | 3 | 4 | 5 | 6 |
                    // a | b | c | d | e | f | g
                    start += it.length
                }
            }
        }

        // Without this, afterTextChanged would fire on setText, lay the primary colour over the
        // whole text and set the label back to "确认兑换".
        viewBinding.codeInput.removeTextChangedListener(inputWatcher)
        // The filter rebuilds the input as a plain String character by character, which would
        // strip the new spans, so it is cleared for this one setText.
        viewBinding.codeInput.filters = arrayOf()
        viewBinding.codeInput.setText(spannableString)
        // Both are restored in reverse order, so later user typing is filtered and watched again.
        viewBinding.codeInput.filters = inputFilters
        viewBinding.codeInput.addTextChangedListener(inputWatcher)
    }

    /**
     * Reads invalid codes from an error body of the form {"data":{"invalid_codes":[...]}}; a null
     * payload returns without touching the text.
     */
    private fun parseInvalidCodes(payload: String?) {
        // error message解析
        if (payload == null) {
            return
        }
        // Stays empty if the payload is not JSON or lacks those keys, because the exception is
        // swallowed. An empty list still goes through highlightInvalidCodes and rewrites the text.
        var array = JSONArray()
        try {
            array =
                JSONObject(payload).optJSONObject("data")?.optJSONArray("invalid_codes")
                    ?: array
        } catch (e: Exception) {
        }
        val invalidCodeList = ArrayList<String>()
        for (i in 0 until array.length()) {
            val invalidCode = array.optString(i)
            // Blank entries are skipped.
            if (invalidCode.isNotBlank()) {
                invalidCodeList.add(invalidCode)
            }
        }
        // 高亮
        highlightInvalidCodes(invalidCodeList)
    }

    /**
     * Only afterTextChanged does any work. It also runs for setText calls made while the watcher
     * is attached.
     */
    private val inputWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            // Each edit re-enables the button only for non-blank text and restores the submit
            // label, so a "确认" state from an earlier success ends with the next change.
            updateConfirmButton()
            // 所有字符重置颜色
            s?.setSpan(
                ForegroundColorSpan(ColorRes.primaryText.getColor2()),
                0,
                s.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * A single filter, kept in a field so highlightInvalidCodes can detach it and put back the
     * same instance.
     */
    private val inputFilters = arrayOf(
        object : InputFilter {

            override fun filter(
                source: CharSequence?,
                start: Int,
                end: Int,
                dest: Spanned?,
                dstart: Int,
                dend: Int
            ): CharSequence? {
                var filteredSource = ""
                // Keeps ASCII letters and digits and drops '\r' and every other character with a
                // log line. A newline is kept only while the line limit allows it.
                source?.forEachIndexed { index, c ->
                    if (Pattern.compile("[0-9a-zA-Z]").matcher(c.toString()).matches()) {
                        // 允许字母和数字
                        filteredSource += c
                    } else if (c == '\n') {
                        // 允许回车
                        // 校验上限100条
                        // 粘贴内容 -> source
                        // 粘贴位置 -> dstart
                        // 粘贴时间若存在选区 代表选取文本的起始位置 -> dstart
                        // 粘贴时间若存在选区 代表选取文本的结束位置 -> dend
                        // 当前code条数
                        val destLineNum = dest?.count { it == '\n' } ?: 0
                        // 粘贴code条数
                        val srcLineNum = source.subSequence(0, index).count { it == '\n' }
                        // Counts newlines in the whole current text plus those already passed in
                        // the inserted text, plus this one. With 99 in the text, 0 + 99 + 1 = 100
                        // reaches the limit.
                        if (srcLineNum + destLineNum + 1 >= maxCodeCount) {
                            ToastUtils.showToastText("兑换码条数已到上限")
                            // Returns from filter itself, so the rest of the pasted text after
                            // this newline is discarded and only the characters before it are
                            // inserted.
                            return filteredSource
                        }
                        filteredSource += c
                    } else if (c == '\r') {
                        Logger2.e(logTag, "'\\r' entered")
                    } else {
                        // 其余所有输入不通过
                        Logger2.e(logTag, "other invalid input $c entered")
                    }
                }
                return filteredSource
            }

        }
    )

    /**
     * Installs the filter before the watcher; highlightInvalidCodes relies on both being attached
     * here in order to remove and restore them.
     */
    private fun setupInputFilters() {
        viewBinding.codeInput.apply {
            filters = inputFilters
            addTextChangedListener(inputWatcher)
        }
    }

    /**
     * An unknown usage gets an empty usage list, so only the common tips are shown.
     */
    private fun setupTipText() {
        var tipString = ""
        val usageTips = when (codeUsage) {
            CodeUsage.NEW_DEVICES.ordinal -> newDeviceTips
            CodeUsage.RENEW_DEVICES.ordinal -> renewDeviceTips
            else -> emptyList()
        }
        (commonTips + usageTips).forEach {
            // Each tip is followed by a newline, and the last one is removed below so the text
            // does not end in an empty line.
            tipString += it + '\n'
        }
        tipString = tipString.removeSuffix("\n")

        val spannable = SpannableStringBuilder(tipString)
        commonTips.forEach {
            // Each tip string is passed to highlightSpans with a bullet of 8dp gap and 12dp size;
            // the bold and colour spans here set the common tips apart from the usage tips below.
            spannable.highlightSpans(it, BulletSpan(8.intDpToPx(), ColorRes.secondaryText.getColor2()), StyleSpan(Typeface.NORMAL), AbsoluteSizeSpan(12.intDpToPx()), ForegroundColorSpan(ColorRes.secondaryText.getColor2()))
        }
        usageTips.forEach {
            spannable.highlightSpans(it, BulletSpan(8.intDpToPx(), ColorRes.secondaryText.getColor2()), StyleSpan(Typeface.BOLD), AbsoluteSizeSpan(12.intDpToPx()), ForegroundColorSpan(ColorRes.primaryText.getColor2()))
        }
        viewBinding.tipText.text = spannable
    }

    private fun updateConfirmButton() {
        // Blank input, including only newlines, disables the button, which blocks submitting an
        // empty code list.
        viewBinding.confirmButton.isEnabled = !viewBinding.codeInput.text.isNullOrBlank()
        // Always resets to the submit label; this is what moves the button out of the "确认" state
        // after any edit.
        viewBinding.confirmButton.text = "确认兑换"
    }

    override fun onKeyboardVisibility(isVisible: Boolean, keyboardHeight: Int) {
        // 键盘升起时隐藏操作抬头
        if (isVisible) {
            viewBinding.tipText.visibility = View.GONE
        } else {
            // The tips are hidden right away when the keyboard appears, but showing them again is
            // deferred to a later main-thread message.
            MainThreadDispatcher.getMainHandler().post {
                viewBinding.tipText.visibility = View.VISIBLE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered on every resume with this activity as both host and listener.
        KeyboardUtils.addKeyboardListener(this, this)
    }

    override fun onStop() {
        super.onStop()
        // Released in onStop, so keyboard changes are not reported while the activity is stopped.
        KeyboardUtils.releaseKeyboardListener(this)
    }
}
