/*
 * Shows the phone number stored in the "user" prefs, requests an SMS captcha for it and passes the
 * typed code to onCodeConfirm. The factory argument only picks the confirm button's label. Tapping
 * get-code calls getPhoneCaptcha in lifecycleScope; on success it prefills any returned captcha,
 * disables the button and starts the countdown, whose onFinish re-enables it. CodeTextWatcher
 * keeps the confirm button's enabled state in step with the edit text. mCountDown is created in
 * onViewCreated and cancelled in onDestroyView, so that order is required.
 */
package com.zy16163.cloudphone.plugin.device.fragment

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zy16163.cloudphone.api.account.data.PhoneCaptchaInfo
import com.zy16163.cloudphone.core.AccountApi
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.CountDownHelper
import com.zy16163.cloudphone.core.FragmentDeviceTransferVerifyBinding
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SharedPrefs
import com.zy16163.cloudphone.core.StringRes
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.core.intOrZero
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.plugin.export.BaseFragment

class DeviceTransferVerifyFragment: BaseFragment() {

    /**
     * Assigned in onCreateView, so it is usable from onViewCreated on.
     */
    private lateinit var mViewBinding: FragmentDeviceTransferVerifyBinding
    /**
     * Created in onViewCreated; onDestroyView reads it, so the view must have got that far.
     */
    private lateinit var mCountDown: CountDownHelper

    /**
     * Set by the host; when null a confirm tap does nothing. It receives the edit text as typed,
     * not trimmed.
     */
    var onCodeConfirm: ((code:String) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mViewBinding = FragmentDeviceTransferVerifyBinding.inflate(inflater, container, false)
        return mViewBinding.root
    }

    override fun onDestroyView() {
        // Cancels the countdown before the view is torn down, since its callbacks write to the
        // get-code button.
        mCountDown.cancel()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any value other than "authorize", including missing arguments, gives the transfer label.
        if(arguments?.getString(verifyTypeKey) == "authorize"){
            mViewBinding.deviceTransferVerifyBtn.text = "确认授权"
        }else{
            mViewBinding.deviceTransferVerifyBtn.text = "确认转移"
        }
        // Built before the click listener is set up, so a tap can always start it.
        mCountDown = CountDownHelper(mViewBinding.root)
        mCountDown.setCallback(object : CountDownHelper.Callback{
            override fun onFinish() {
                mViewBinding.deviceTransferGetCodeBtn.text = StringRes.deviceTransferMsgGetSmsCode.getStringRes()
                mViewBinding.deviceTransferGetCodeBtn.isEnabled = true
            }

            override fun onTick(seconds: Int) {
                mViewBinding.deviceTransferGetCodeBtn.text = StringRes.deviceSendMsgCountDown.getStringFormatted(seconds)
            }

        })

        // Read once per view; a null or empty phone makes the get-code tap a no-op.
        val phone = SharedPrefs.prefs("user").string("phone");
        mViewBinding.deviceTransferPhone.text = phone
        mViewBinding.deviceTransferGetCodeBtn.setOnClickFastListener{
            if(!phone.isNullOrEmpty()){
                val tracker = ServiceLocator.get<Analytics3>(Analytics3::class.java)
                tracker.trackAction("device_transfer_msg")
                this.lifecycleScope.launch {
                    val api = ServiceLocator.get<AccountApi>(AccountApi::class.java)
                    val result = api.getPhoneCaptcha(phone ?: "")
                    // Failure shows its own message, ErrorResult is reported and shown through
                    // ApiErrorHelper, and every other result is handled as Success.
                    if (result is ApiResult.Failure) {
                        ToastUtils.showToastText(result.message)
                    } else if (result is ApiResult.ErrorResult) {
                        ApiErrorHelper.report(result)
                        ToastUtils.showToastText(ApiErrorHelper.message(result))
                    } else {
                        val success = result as ApiResult.Success<PhoneCaptchaInfo>
                        val verifyInfo: PhoneCaptchaInfo = success.value
                        com.zy16163.cloudphone.core.Logger2.info(
                            this.javaClass.simpleName,
                            "get sms code " + verifyInfo.captcha.toString() + "  countDownTime = " + verifyInfo.countDownTime.toString()
                        )
                        // Only a non-empty captcha is prefilled; setText fires CodeTextWatcher,
                        // which enables the confirm button.
                        if (!verifyInfo.captcha.isNullOrEmpty()) {
                            mViewBinding.deviceTransferVerifyEdit.setText(verifyInfo.captcha);
                        }
                        // Stays disabled until the countdown's onFinish re-enables it, so a new
                        // request can't start mid-countdown.
                        mViewBinding.deviceTransferGetCodeBtn.isEnabled = false;
                        mCountDown.start(verifyInfo.countDownTime)
                        mCountDown.setTickInterval(1000)
                    }
                }
            }
        }

        // Runs on every edit, including the captcha prefill.
        mViewBinding.deviceTransferVerifyEdit.addTextChangedListener(CodeTextWatcher(mViewBinding))

        // Hands the current text to the host; this fragment does no verification itself.
        mViewBinding.deviceTransferVerifyBtn.setOnClickFastListener {
            onCodeConfirm?.invoke(mViewBinding.deviceTransferVerifyEdit.text.toString())
        }

    }

    companion object {
        /**
         * Both factories write the literal "VERIFY_TYPE", which must match this key for
         * onViewCreated to read the type.
         */
        val verifyTypeKey = "VERIFY_TYPE"

        /**
         * Sets "authorize", which gives the confirm-authorize label.
         */
        fun createAuthorize():DeviceTransferVerifyFragment{
            val fragment = DeviceTransferVerifyFragment()
            val arg = Bundle()
            arg.putString("VERIFY_TYPE", "authorize")
            fragment.arguments = arg;
            return fragment;
        }
        /**
         * Sets "transfer", which falls into the default confirm-transfer label.
         */
        fun createTransfer():DeviceTransferVerifyFragment{
            val fragment = DeviceTransferVerifyFragment()
            val arg = Bundle()
            arg.putString("VERIFY_TYPE", "transfer")
            fragment.arguments = arg;
            return fragment;
        }
    }

    // Enables the confirm button only when a code is entered and keeps the cursor at the end.
    class CodeTextWatcher(private val binding: FragmentDeviceTransferVerifyBinding): TextWatcher{
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            // intOrZero makes a null Editable count as 0. For example, typing "12" gives length 2
            // and enables the button; clearing the field gives 0 and disables it.
            binding.deviceTransferVerifyBtn.isEnabled = (s?.length.intOrZero()>0)
            // Placing the selection at the current length keeps the cursor after the last
            // character, including after a prefill.
            binding.deviceTransferVerifyEdit.setSelection(s?.length.intOrZero())
        }
    }
}
