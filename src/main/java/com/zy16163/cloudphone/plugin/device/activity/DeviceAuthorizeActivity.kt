/*
 * Lets the user grant a chosen set of devices to another phone number for a number of hours, then
 * hands the request to a grant page. onCreate wires the inputs, loads the device list to decide
 * whether selection is possible, and opens the selection page, whose picked IDs come back through
 * onActivityResult into deviceList. deviceList and the phone field together drive
 * updateConfirmButton. Confirming posts authorizeDevices and, only on success, navigates on.
 * EventBus registration in onCreate is paired with unregistration in onDestroy, and transfer
 * events either clear the selection or close the page.
 */
package com.zy16163.cloudphone.plugin.device.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.core.ActionBarStyle
import com.zy16163.cloudphone.core.ActivityDeviceAuthorizeBinding
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.ColorRes
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.DeviceTransferFailEvent
import com.zy16163.cloudphone.core.DeviceTransferSuccessEvent
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.KeyboardUtils
import com.zy16163.cloudphone.core.PhoneNumberUtils
import com.zy16163.cloudphone.core.RemoteConfig
import com.alibaba.android.arouter.launcher.ARouter as Router
import com.zy16163.cloudphone.core.StringRes
import org.greenrobot.eventbus.Subscribe
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.fromHtml
import com.zy16163.cloudphone.core.getCode
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.getDataOrNull
import com.zy16163.cloudphone.core.getDrawableWithContext
import com.zy16163.cloudphone.core.getMessage
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.core.highlightSpans
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.core.toIntOrDefault
import kotlinx.coroutines.async
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/device/DeviceAuthorizeActivity")
class DeviceAuthorizeActivity : BaseActivity(), KeyboardUtils.OnKeyboardVisibilityListener {

    companion object {
        // Request code used when opening the device selection page
        private const val REQUEST_CODE_DEVICE_AUTHORIZE_TO_SELECT = 2
    }

    // Error codes whose server message is shown to the user directly
    private val handledErrorCodes = listOf(40016, 32804, 32807)

    /**
     * Assigned first thing in onCreate, before any listener or coroutine that reads it can run.
     */
    lateinit var viewBinding: ActivityDeviceAuthorizeBinding
    /**
     * IDs of the devices currently picked. onActivityResult and the fail event change it in place,
     * the 32807 error replaces it with a new empty list, and it is what gets sent to the selection
     * page and to the server.
     */
    private var deviceList: ArrayList<String> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivityDeviceAuthorizeBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        getTitleBar()?.let { actionBar ->
            actionBar.title = "云手机授权"
            val actionCustomView = Button(this)
            actionCustomView.background =
                ActionBarStyle.historyButtonBg.getDrawableWithContext()
            actionCustomView.setOnClickFastListener {
                Router.getInstance().build("/device/DeviceAuthorizeHistoryActivity").navigation(this)
            }
            actionBar.addRightView(
                actionCustomView,
                FrameLayout.LayoutParams(46.intDpToPx(), 20.intDpToPx())
            )
        }

        // Must stay paired with the unregister in onDestroy so this Activity does not keep getting
        // events after it is destroyed.
        EventBus.getDefault().register(this)
        viewBinding.phoneInput.let {
            it.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    KeyboardUtils.showSoftInput2(view)
                } else {
                    KeyboardUtils.hideSoftInput(view)
                }
            }
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun afterTextChanged(editable: Editable?) {
                    // Validity is only rechecked when the text is exactly 11 characters long. At
                    // any other length the error tip keeps whatever visibility it last had. The
                    // confirm button, however, is re-evaluated on every edit.
                    if (editable?.length == 11) {
                        if (!PhoneNumberUtils.isValid(editable.toString())) {
                            viewBinding.phoneErrorTip.visibility = View.VISIBLE
                        } else {
                            viewBinding.phoneErrorTip.visibility = View.GONE
                        }
                    }
                    updateConfirmButton()
                }
            })
        }
        viewBinding.payCountSubBtn.setOnClickFastListener {
            // Text that cannot be parsed falls back to 1 and the result is clamped at 1. For
            // example, "3" becomes 2, "1" stays 1, and an empty field yields 1.
            val payCount = viewBinding.payCountInput.text.toString().toIntOrDefault(1)
            var nextPayCount = payCount - 1
            if (nextPayCount < 1) {
                nextPayCount = 1
            }
            viewBinding.payCountInput.setText(nextPayCount.toString())
        }

        viewBinding.payCountAddBtn.setOnClickFastListener {
            val payCount = viewBinding.payCountInput.text.toString().toIntOrDefault(1)
            var nextPayCount = payCount + 1
            if (nextPayCount > Int.MAX_VALUE) {
                nextPayCount = Int.MAX_VALUE
            }
            viewBinding.payCountInput.setText(nextPayCount.toString())
        }
        viewBinding.payCountInput.let {
            it.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    KeyboardUtils.showSoftInput2(view)
                } else {
                    KeyboardUtils.hideSoftInput(view)
                    // On focus loss the field is rewritten with its parsed value, so an empty or
                    // unparsable entry is normalised to "1" before it is used as the hour count.
                    val hours = viewBinding.payCountInput.text.toString().toIntOrDefault(1)
                    viewBinding.payCountInput.setText(hours.toString())
                }
            }
        }
        val introduce =
            ServiceLocator.getService(RemoteConfig::class.java).getString(
                RemoteConfig.GROUP_DEVICE_AUTHORIZE,
                "introduce"
            )
        // The declaration block is hidden when remote config has no "introduce" text. Otherwise
        // that text is rendered as HTML.
        viewBinding.declarationContainer.visibility = if (introduce.isNullOrEmpty()) View.GONE else View.VISIBLE
        viewBinding.declarationContent.text = introduce.fromHtml()
        // The block waits until the Activity is at least started. The fetched list only decides
        // which state the chooser shows; it is not copied into deviceList.
        lifecycleScope.launchWhenStarted {
            val deviceListInfo = async {
                ServiceLocator.getService(DeviceApi::class.java).getDeviceList(0, 0)
            }.await().getDataOrNull()
            // A failed request shows a toast and the no-device state. The empty click listener
            // replaces any earlier one, so tapping the chooser does nothing.
            if (deviceListInfo == null) {
                ToastUtils.showToast(StringRes.requestFailed)
                viewBinding.deviceChooseText.text = StringRes.noDeviceHint.getStringRes()
                viewBinding.deviceChooseText.setTextColor(ColorRes.normalTextColor.getColor2(this@DeviceAuthorizeActivity))
                viewBinding.deviceChooseArrow.visibility = View.GONE
                viewBinding.deviceChooseContainer.setOnClickFastListener {
                }
                return@launchWhenStarted
            }
            // A successful response with zero devices gets the same disabled chooser as a failure,
            // but without the toast.
            if (deviceListInfo?.total == 0) {
                viewBinding.deviceChooseText.text = StringRes.noDeviceHint.getStringRes()
                viewBinding.deviceChooseText.setTextColor(ColorRes.normalTextColor.getColor2(this@DeviceAuthorizeActivity))
                viewBinding.deviceChooseContainer.setOnClickFastListener {
                }
                viewBinding.deviceChooseArrow.visibility = View.GONE
            } else {
                viewBinding.deviceChooseText.text =
                    StringRes.deviceChooseHint.getStringRes()
                viewBinding.deviceChooseText.setTextColor(ColorRes.hintTextColor.getColor2(this@DeviceAuthorizeActivity))
                viewBinding.deviceChooseArrow.visibility = View.VISIBLE
                viewBinding.deviceChooseContainer.setOnClickFastListener {
                    // The current selection is sent along, and the result is delivered to
                    // onActivityResult under request code 2.
                    Router.getInstance().build("/device/TransferSelectDeviceActivity")
                        .withSerializable("DEVICE_INFO_LIST", deviceList)
                        .withString("SELECT_TYPE", "authorize")
                        .navigation(
                            this@DeviceAuthorizeActivity,
                            REQUEST_CODE_DEVICE_AUTHORIZE_TO_SELECT
                        )
                }
            }
        }

        viewBinding.authorizeConfirmBtn.setOnClickFastListener {
            // hours is re-read when the success callback runs, not at click time. deviceIds is
            // passed through a safe cast, so a non-ArrayList list would arrive as null.
            submitAuthorizeDevicesList { deviceIds, toPhoneNumber ->
                val hours = viewBinding.payCountInput.text.toString().toIntOrDefault(1)
                Router.getInstance().build("/device/DeviceAuthorizeGrantActivity")
                    .withSerializable("DEVICE_INFO_LIST", deviceIds as? ArrayList)
                    .withString("DEVICE_AUTHORIZE_PHONE", toPhoneNumber)
                    .withInt("DEVICE_AUTHORIZE_HOURS", hours)
                    .navigation()
            }
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // Only a touch-down outside the focused EditText clears its focus. Clearing focus
            // fires that field's focus listener, which hides the keyboard. The event is still
            // dispatched normally afterwards.
            val v = currentFocus
            if (isTouchOutsideEditText(v, ev)) {
                v?.clearFocus()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun isTouchOutsideEditText(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            val l = intArrayOf(0, 0)
            // getLocationInWindow gives window coordinates, which match the coordinates of an
            // event seen in the Activity's dispatchTouchEvent. The comparisons are strict, so a
            // touch exactly on an edge counts as outside.
            v.getLocationInWindow(l)
            val left = l[0]
            val top = l[1]
            val bottom = top + v.height
            val right = left + v.width
            return !(event.x > left && event.x < right && event.y > top && event.y < bottom)
        }
        return false
    }

    private fun submitAuthorizeDevicesList(
        successCallback: ((List<String>, String) -> Unit)?
    ) {
        // Hours and phone are captured when the button is clicked. deviceList is read later, when
        // the coroutine builds the request map.
        val hours = viewBinding.payCountInput.text.toString().toIntOrDefault(1)
        val toPhoneNumber = viewBinding.phoneInput.text.toString()
        lifecycleScope.launchWhenStarted {
            val apiResult =
                ServiceLocator.getService(DeviceApi::class.java).authorizeDevices(
                    mapOf(
                        "phone" to toPhoneNumber,
                        "hours" to hours,
                        "device_ids" to deviceList
                    )
                )
            when (apiResult) {
                is ApiResult.Success -> {
                    // Success ignores the returned data and falls through to the callback after
                    // the when block.
                    apiResult.data
                }

                is ApiResult.ErrorResult -> {
                    val code = apiResult.getCode()
                    val message = apiResult.getMessage()
                    // Only codes listed in handledErrorCodes show the server's own message; all
                    // others get the generic failure toast. Every error path returns, so the
                    // callback never runs.
                    if (handledErrorCodes.contains(code)) {
                        ToastUtils.showToastText(message)
                        if (32804 == code) {
                            // Clearing the phone text also fires the TextWatcher. The explicit
                            // updateConfirmButton call then disables the button again, because the
                            // phone is no longer valid.
                            viewBinding.phoneInput.setText("")
                            updateConfirmButton()
                        } else if (32807 == code) {
                            // Dropping the selection disables confirm and resets the chooser text
                            // and colour to the hint style.
                            deviceList = ArrayList()
                            updateConfirmButton()
                            viewBinding.deviceChooseText.text =
                                StringRes.deviceChooseHint.getStringRes()
                            viewBinding.deviceChooseText.setTextColor(
                                ColorRes.hintTextColor.getColor2(this@DeviceAuthorizeActivity)
                            )
                        }
                    } else {
                        ToastUtils.showToast(StringRes.requestFailed)
                    }
                    return@launchWhenStarted
                }

                is ApiResult.Failure -> {
                    // This branch repeats the ErrorResult handling, reading code and message from
                    // the Failure's own fields instead.
                    val code = apiResult.code
                    val message = apiResult.message
                    if (handledErrorCodes.contains(code)) {
                        ToastUtils.showToastText(message)
                        if (32804 == code) {
                            viewBinding.phoneInput.setText("")
                            updateConfirmButton()
                        } else if (32807 == code) {
                            deviceList = ArrayList()
                            updateConfirmButton()
                            viewBinding.deviceChooseText.text =
                                StringRes.deviceChooseHint.getStringRes()
                            viewBinding.deviceChooseText.setTextColor(
                                ColorRes.hintTextColor.getColor2(this@DeviceAuthorizeActivity)
                            )
                        }
                    } else {
                        ToastUtils.showToast(StringRes.requestFailed)
                    }
                    return@launchWhenStarted
                }
            }
            successCallback?.invoke(deviceList, toPhoneNumber)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with RESULT_CANCELED from the selection request are applied; RESULT_OK is
        // ignored. The selection page passes the picked IDs and a display name in its extras.
        if (requestCode == REQUEST_CODE_DEVICE_AUTHORIZE_TO_SELECT && resultCode == Activity.RESULT_CANCELED) {
            val frontName = data?.getStringExtra("DEVICE_FRONT_NAME")
            val selectList = data?.getSerializableExtra("DEVICE_INFO_LIST") as? MutableList<String>
            // The list is cleared and refilled in place. Missing data or extras therefore leave
            // the selection empty rather than unchanged.
            deviceList.clear()
            selectList?.let {
                for (deviceId in it) {
                    deviceList.add(deviceId)
                }
            }
            refreshDeviceState(frontName)
        }
    }


    /**
     * Always resets the chooser label to the hint string, then styles the rest by selection size.
     * With no selection, the name and count rows are hidden and the hint colour is used.
     */
    private fun updateDeviceSummary(frontName: String?) {
        viewBinding.deviceChooseText.text =
            StringRes.deviceChooseHint.getStringRes()
        if (deviceList.isEmpty()) {
            viewBinding.deviceNameText.visibility = View.GONE
            viewBinding.deviceCountText.visibility = View.GONE
            viewBinding.deviceChooseText.setTextColor(ColorRes.hintTextColor.getColor2())
        } else {
            viewBinding.deviceChooseText.setTextColor(ColorRes.normalTextColor.getColor2())

            viewBinding.deviceNameText.text =
                StringRes.deviceNameFormat.getStringFormatted(frontName)
            viewBinding.deviceNameText.visibility = View.VISIBLE

            // The count row appears only for two or more devices. With 3 devices, the formatted
            // text contains "3", and highlightSpans enlarges that number to 14dp and colours it.
            if (deviceList.size > 1) {
                val spannable =
                    SpannableStringBuilder(
                        StringRes.deviceCountFormat.getStringFormatted(deviceList.size)
                    )
                viewBinding.deviceCountText.text = spannable.highlightSpans(
                    deviceList.size.toString(),
                    AbsoluteSizeSpan(14.intDpToPx()),
                    ForegroundColorSpan(ColorRes.highlightTextColor.getColor2())
                )
                viewBinding.deviceCountText.visibility = View.VISIBLE
            } else {
                viewBinding.deviceCountText.visibility = View.GONE
            }
        }
    }

    private fun refreshDeviceState(frontName: String?) {
        // Summary first, then the button, so that both reflect the same deviceList.
        updateDeviceSummary(frontName)
        updateConfirmButton()
    }

    private fun updateConfirmButton() {
        // Enabled only when the phone passes PhoneNumberUtils.isValid and at least one device is
        // selected.
        viewBinding.authorizeConfirmBtn.isEnabled =
            PhoneNumberUtils.isValid(viewBinding.phoneInput.text.toString()) && deviceList.isNotEmpty()
    }

    override fun onResume() {
        super.onResume()
        // Added on every resume and released in onStop, so the listener is active only while the
        // page is visible.
        KeyboardUtils.addKeyboardListener(this, this)
    }

    override fun onStop() {
        super.onStop()
        KeyboardUtils.releaseKeyboardListener(this)
    }

    override fun onKeyboardVisibility(isVisible: Boolean, keyboardHeight: Int) {
        // When the keyboard closes, only phoneInput loses focus. payCountInput keeps its focus, so
        // its normalisation waits until it loses focus some other way.
        if (!isVisible) {
            viewBinding.phoneInput.clearFocus()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceTransferAllFail(event: DeviceTransferFailEvent) {
        deviceList.clear()
        refreshDeviceState(null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceTransferSuccess(event: DeviceTransferSuccessEvent) {
        // The isFinishing check stops finish from being called a second time if the Activity is
        // already closing.
        if (!isFinishing) {
            finish()
        }
    }
}
