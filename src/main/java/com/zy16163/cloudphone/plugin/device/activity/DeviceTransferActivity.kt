/*
 * Lets the user enter a target phone number and pick devices, then submits a transfer request and,
 * on success, opens a follow-up screen with the chosen devices and number. On creation it loads
 * the device list and a declaration text in parallel; these decide whether the picker card is
 * clickable and whether the declaration card shows. The selection comes back through
 * onActivityResult or is reset by an EventBus failure event, and each change goes through
 * refreshSelection so the labels and the submit button stay in step. A success event closes the
 * screen.
 */
package com.zy16163.cloudphone.plugin.device.activity

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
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

import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.core.ActionBarStyle
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.ColorRes2
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.DeviceTransferFailEvent
import com.zy16163.cloudphone.core.DeviceTransferSuccessEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe as EventSubscribe
import com.zy16163.cloudphone.core.InputDialogBinding
import com.zy16163.cloudphone.core.KeyboardUtils
import com.zy16163.cloudphone.core.PhoneNumberUtils
import com.alibaba.android.arouter.launcher.ARouter as Router
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.StringRes3
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.getDrawableWithContext
import com.zy16163.cloudphone.core.getErrorCode
import com.zy16163.cloudphone.core.getErrorMessage
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.core.highlightSpans
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.optStringOrDefault
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.core.unwrap

import kotlinx.coroutines.async

import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

@Route(path = "/device/DeviceTransferActivity")
class DeviceTransferActivity : BaseActivity(), KeyboardUtils.OnKeyboardVisibilityListener {

    /**
     * Inflated in onCreate before any listener or coroutine touches it, so nothing may read it
     * earlier.
     */
    lateinit var viewBinding: InputDialogBinding
    // Error codes whose server message is shown to the user as is
    private val handledErrorCodes = listOf(
        40021,
        40013,
        40014,
        40016,
        40017,
        40018,
        40019
    )
    /**
     * Declared as List but always assigned an ArrayList, because onActivityResult and
     * onDeviceTransferAllFail cast it to ArrayList and mutate it in place. Assigning any other
     * List type here would make those casts throw ClassCastException.
     */
    private var selectedDevices: List<String> = ArrayList()

    /**
     * Returns false for a null or non-EditText view, so only a focused text field can lose focus
     * this way. The bounds are exclusive: for a field spanning x 40 to 340, a touch at exactly 340
     * counts as outside.
     */
    private fun isTouchOutsideView(view: View?, ev: MotionEvent): Boolean {
        if (view == null || view !is EditText) return false
        val location = intArrayOf(0, 0)
        view.getLocationInWindow(location)
        val topY = location[1]
        val bottomY = topY + view.height
        val leftX = location[0]
        val rightX = leftX + view.width
        return ev.x <= leftX || ev.x >= rightX || ev.y <= topY || ev.y >= bottomY
    }

    /**
     * Runs from the input field's focus listener, so clearing focus from dispatchTouchEvent or
     * onKeyboardVisibility also hides the keyboard.
     */
    private fun updateKeyboardForFocus(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            KeyboardUtils.showSoftInput2(v)
        } else {
            KeyboardUtils.hideSoftInput(v)
        }
    }

    /**
     * The phone number is read when the request is built, and the current selectedDevices list is
     * sent with it. On success the same list and number are passed to successAction, and a null
     * action is skipped.
     */
    private fun submitTransferDevicesList(successAction: ((selectedDevices: List<String>?, phoneNum: String) -> Unit)?) {
        val phoneNum = viewBinding.inputField.text.toString()
        this.lifecycleScope.launch {
            when (val res = ServiceLocator.get(DeviceApi::class.java).submitTransfer(mapOf("to_phone" to phoneNum, "device_ids" to selectedDevices))) {
                is ApiResult.Success -> {
                    successAction?.invoke(selectedDevices, phoneNum)
                }
                is ApiResult.ErrorResult -> {
                    // Codes listed in handledErrorCodes show the server's own message, and any
                    // other code gets the generic failure toast.
                    val code = res.getErrorCode()
                    val message = res.getErrorMessage()
                    if (handledErrorCodes.contains(code)) {
                        ToastUtils.showToastText(message)
                        if (40021 == code) {
                            // Target phone number rejected: clear the input
                            viewBinding.inputField.setText("")
                            updateConfirmButton()
                        } else if (40014 == code) {
                            // Selected devices rejected: reset the selection
                            selectedDevices = ArrayList()
                            updateConfirmButton()
                            viewBinding.nameLabel.apply {
                                text = StringRes3.SELECT_DEVICE.getStringRes()
                                setTextColor(ColorRes2.TEXT_NORMAL.getColor2())
                            }
                        }
                    } else {
                        ToastUtils.showToast(StringRes3.OPERATION_FAILED)
                    }
                }
                is ApiResult.Failure -> {
                    // Handled the same way as ErrorResult, using the code and message carried
                    // directly on the failure.
                    val code = res.code
                    val message = res.message
                    if (handledErrorCodes.contains(code)) {
                        ToastUtils.showToastText(message)
                        if (40021 == code) {
                            viewBinding.inputField.setText("")
                            // Re-checked because the field is now empty, which disables submit.
                            updateConfirmButton()
                        } else if (40014 == code) {
                            selectedDevices = ArrayList()
                            updateConfirmButton()
                            viewBinding.nameLabel.apply {
                                text = StringRes3.SELECT_DEVICE.getStringRes()
                                setTextColor(ColorRes2.TEXT_NORMAL.getColor2())
                            }
                        }
                    } else {
                        ToastUtils.showToast(StringRes3.OPERATION_FAILED)
                    }
                }
            }
        }
    }

    /**
     * Submit is enabled only when both conditions hold. For example, a valid number with no
     * devices picked leaves it disabled, and so does a non-empty selection with an invalid number.
     */
    private fun updateConfirmButton() {
        val phoneNumber = viewBinding.inputField.text.toString()
        val isPhoneValid = PhoneNumberUtils.isValid(phoneNumber)
        viewBinding.submitButton.isEnabled = isPhoneValid && selectedDevices.isNotEmpty()
    }

    /**
     * With an empty selection, the value and hint labels are hidden. Otherwise the front name is
     * shown in the value label, and the count hint appears only for two or more devices.
     */
    private fun updateSelectionViews(frontName: String?) {
        viewBinding.nameLabel.text = StringRes3.SELECT_DEVICE.getStringRes()
        if (selectedDevices.isEmpty()) {
            viewBinding.valueLabel.visibility = View.GONE
            viewBinding.hintLabel.visibility = View.GONE
            viewBinding.nameLabel.setTextColor(ColorRes2.TEXT_NORMAL.getColor2())
        } else {
            viewBinding.nameLabel.setTextColor(ColorRes2.TEXT_ERROR.getColor2())
            viewBinding.valueLabel.apply {
                text = StringRes3.SELECTED_FRONT_FORMAT.getStringFormatted(frontName)
                visibility = View.VISIBLE
            }
            if (selectedDevices.size > 1) {
                viewBinding.hintLabel.apply {
                    val src = SpannableStringBuilder(
                        StringRes3.SELECTED_COUNT_FORMAT.getStringFormatted(selectedDevices.size)
                    )
                    // Only the count digits inside the formatted text get the 14dp size and
                    // highlight colour; with 3 devices, just the "3" is styled.
                    text = src.highlightSpans(selectedDevices.size.toString(), AbsoluteSizeSpan(14.intDpToPx()), ForegroundColorSpan(ColorRes2.TEXT_HIGHLIGHT.getColor2()))
                    visibility = View.VISIBLE
                }
            } else {
                viewBinding.hintLabel.visibility = View.GONE
            }
        }
    }

    /**
     * Single entry point after the selection changes, so the labels and the button are never
     * updated separately.
     */
    private fun refreshSelection(frontName: String?) {
        updateSelectionViews(frontName)
        updateConfirmButton()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only the initial press is checked, so a drag that starts inside the field does not clear
        // focus.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            val outside = isTouchOutsideView(view, ev)
            if (outside) {
                view?.clearFocus()
            }
        }
        // The event is always passed on, so taps on buttons still work after the focus is cleared.
        return super.dispatchTouchEvent(ev)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 2 is the one used when the picker is opened from contentCard.
        if (2 == requestCode && 0 == resultCode) {
            val frontName = data?.getStringExtra("DEVICE_FRONT_NAME")
            val newSelectedDevices = (data?.getSerializableExtra("DEVICE_INFO_LIST") as? List<String>)
            (selectedDevices as ArrayList<String>).clear()
            newSelectedDevices?.let {
                newSelectedDevices.forEach { device ->
                    (selectedDevices as ArrayList<String>).add(device)
                }
            }
            refreshSelection(frontName)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = InputDialogBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        // The title bar may be absent, in which case the history button is simply not added.
        val titleBar = getTitleBar()
        titleBar?.apply {
            setTitle(StringRes3.TRANSFER_TITLE.getStringRes())
            addRightView(
                Button(this@DeviceTransferActivity).apply {
                    background = ActionBarStyle.HISTORY_ICON.getDrawableWithContext(
                            this@DeviceTransferActivity
                    )
                    setOnClickFastListener {
                        ServiceLocator.get(Analytics3::class.java).apply {
                            trackAction("device_transfer_record")
                        }
                        Router.getInstance().build("/device/DeviceTransferHistoryActivity").navigation(this@DeviceTransferActivity)
                    }
                },
                FrameLayout.LayoutParams(46.intDpToPx(), 20.intDpToPx())
            )
        }
        // Paired with the unregister in onDestroy so the subscriber methods stop receiving events
        // after the screen is gone.
        EventBus.getDefault().register(this)

        viewBinding.inputField.apply {
            onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                updateKeyboardForFocus(v, hasFocus)
            }
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Validate only once a full-length number has been typed
                    if (s != null && 11 == s.length) {
                        if (!PhoneNumberUtils.isValid(s.toString())) {
                            viewBinding.confirmLabel.visibility = View.VISIBLE
                        } else {
                            viewBinding.confirmLabel.visibility = View.GONE
                        }
                    }
                    // Called on every edit, whatever the length, so the button follows each
                    // keystroke.
                    updateConfirmButton()
                }
            })
        }

        // Both requests start at once via async and are awaited in turn. A null from unwrap on
        // either one counts as a failed load.
        this.lifecycleScope.launch {
            val devicesInfoDeferred = async {
                ServiceLocator.get(DeviceApi::class.java).fetchDevices(0, 0)
            }
            val declarationDeferred = async {
                ServiceLocator.get(DeviceApi::class.java).getDeclarationContent()
            }
            val deviceInfoResponse = devicesInfoDeferred.await().unwrap()
            val declarationResponse = declarationDeferred.await().unwrap()

            if (deviceInfoResponse == null || declarationResponse == null) {
                ToastUtils.showToast(StringRes3.OPERATION_FAILED)
                // Only the side that failed is degraded. No device data replaces the picker's
                // click listener with a no-op, while a missing declaration only hides its card.
                deviceInfoResponse ?: viewBinding.apply {
                    nameLabel.apply {
                        text = StringRes3.NO_DEVICE.getStringRes()
                        setTextColor(ColorRes2.TEXT_ERROR.getColor2())
                    }
                    dividerView.visibility = View.GONE
                    contentCard.setOnClickFastListener {  }
                }
                declarationResponse ?: viewBinding.titleCard.apply { visibility = View.GONE }
                // Leaves the normal setup below unrun, so a failed load never makes the picker
                // clickable.
                return@launch
            }

            // Malformed JSON falls back to an empty string, which hides the declaration card
            // below.
            val contentStr = try {
                JSONObject(declarationResponse).optStringOrDefault("content", "")
            } catch (e: Exception) {
                ""
            }
            viewBinding.apply {
                if (contentStr.isNullOrEmpty()) {
                    titleCard.visibility = View.GONE
                } else {
                    titleCard.visibility = View.VISIBLE
                    titleText.text = contentStr
                }
                if (deviceInfoResponse.total == 0) {
                    nameLabel.apply {
                        text = StringRes3.NO_DEVICE.getStringRes()
                        setTextColor(ColorRes2.TEXT_ERROR.getColor2())
                    }
                    dividerView.visibility = View.GONE
                    // The empty listener replaces any earlier one, so tapping the card does
                    // nothing when there are no devices.
                    contentCard.setOnClickFastListener {  }
                } else {
                    nameLabel.apply {
                        text = StringRes3.SELECT_DEVICE.getStringRes()
                        setTextColor(ColorRes2.TEXT_NORMAL.getColor2())
                    }
                    dividerView.visibility = View.VISIBLE
                    // The current selection is passed to the picker so it can show what is already
                    // chosen, and its result returns under request code 2.
                    contentCard.setOnClickFastListener {
                        Router.getInstance()
                            .build("/device/TransferSelectDeviceActivity")
                            .withSerializable("DEVICE_INFO_LIST", selectedDevices as? ArrayList<String>)
                            .withString("SELECT_TYPE", "transfer")
                            .navigation(
                                this@DeviceTransferActivity,
                                2
                            )
                    }
                }
            }
        }
        // Registered without waiting for the loads; the button's enabled state still depends on
        // updateConfirmButton.
        viewBinding.submitButton.setOnClickFastListener {
            // The lambda parameters shadow the field; they are the exact list and number that were
            // sent in the request.
            submitTransferDevicesList { selectedDevices, phoneNum ->
                ServiceLocator.get(Analytics3::class.java).apply {
                    trackAction("device_transfer_confirm")
                }
                Router.getInstance()
                    .build("/device/DeviceTransferGrantActivity")
                    .withSerializable("DEVICE_INFO_LIST", selectedDevices as? ArrayList<String>)
                    .withString("DEVICE_TRANSFER_PHONE", phoneNum)
                    .navigation()
            }
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Delivered on the main thread, so the selection can be cleared and views updated directly.
     * With an empty list, refreshSelection hides the value and hint labels, which is why the null
     * front name is unused.
     */
    @EventSubscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceTransferAllFail(event: DeviceTransferFailEvent) {
        (selectedDevices as ArrayList<String>).clear()
        refreshSelection(null)
    }

    @EventSubscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceTransferSuccess(event: DeviceTransferSuccessEvent) {
        // Guarded so that a success event arriving while the screen is already closing does not
        // call finish again.
        if (!isFinishing) {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered on every resume and released in onStop, so keyboard callbacks only arrive
        // while the screen is visible.
        KeyboardUtils.addKeyboardListener(this, this@DeviceTransferActivity)
    }

    override fun onStop() {
        super.onStop()
        KeyboardUtils.releaseKeyboardListener(this)
    }

    override fun onKeyboardVisibility(isVisible: Boolean, keyboardHeight: Int) {
        // When the keyboard is dismissed by other means, clearing focus keeps the field's focus
        // state in step with it.
        if (!isVisible) {
            viewBinding.inputField.clearFocus()
        }
    }

    companion object
}
