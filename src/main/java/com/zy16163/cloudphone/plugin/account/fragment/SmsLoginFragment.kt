/*
 * Runs a login screen where the user enters a phone number, requests an SMS code, ticks the
 * agreement switch and signs in with the code. The text watchers and the switch listener all call
 * updateButtonStates, which enables the login button once both fields hold text; the agreement and
 * the phone format are checked only when a button is tapped. A successful code request can prefill
 * the returned captcha and starts a countdown on the resend button, while login goes through the
 * account HTTP service and branches into onLoginSuccess or onLoginFailure. Error code 2104 opens a
 * dialog that retries the login with the session-conflict flag set. The fragment stays registered
 * on EventBus from attach to detach, so a sticky VisibilityEvent can decide whether the back
 * button is shown.
 */
package com.zy16163.cloudphone.plugin.account.fragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import com.zy16163.cloudphone.core.AccountApi
import com.zy16163.cloudphone.core.AccountProvider
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.CGServiceRouterProvider
import com.zy16163.cloudphone.core.CountDownHelper
import com.zy16163.cloudphone.core.DialogHelper
import com.zy16163.cloudphone.core.EditTextHelper
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.FragmentSmsLoginBinding
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.getMessage
import com.zy16163.cloudphone.core.logError
import com.zy16163.cloudphone.core.KeyboardUtils
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.PhoneNumberUtils
import com.zy16163.cloudphone.core.PushManager
import com.zy16163.cloudphone.core.RemoteConfig
import com.zy16163.cloudphone.core.ResColors
import com.zy16163.cloudphone.core.SharedPrefs
import com.zy16163.cloudphone.core.StringRes
import org.greenrobot.eventbus.Subscribe
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.VisibilityEvent
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.core.makeGone
import com.zy16163.cloudphone.core.makeInvisible
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.core.setTextOrGone
import com.zy16163.cloudphone.core.makeVisible
import com.zy16163.cloudphone.commonui.view.SwitchImageView
import com.zy16163.cloudphone.network.CGService
import com.zy16163.cloudphone.plugin.account.activity.LoginActivity
import com.zy16163.cloudphone.plugin.account.service.AccountHttpService
import com.zy16163.cloudphone.plugin.export.BaseFragment
import com.zy16163.cloudphone.utils.ApkChannelUtil

class SmsLoginFragment : BaseFragment() {

    private lateinit var binding: FragmentSmsLoginBinding
    private lateinit var countDownHelper: CountDownHelper
    /**
     * Mirrors the phone input's text. It is seeded in onViewCreated, refreshed on every edit, and
     * read by validation and by both network requests.
     */
    private var phoneNumber: String? = null
    /**
     * Called when the back button is tapped; while it is null, the tap does nothing.
     */
    var backClickListener: View.OnClickListener? = null
    /**
     * Defaults to true and is overwritten by the sticky VisibilityEvent. It is read only once, in
     * onViewCreated, so only a value received before the view exists affects the button.
     */
    private var backBtnVisible = true

    /**
     * Read from the field on each access rather than cached, so it always reflects the current
     * input.
     */
    private val verifyCode: String
        get() = binding.accountSmsLoginVerifyCode.text.toString()

    companion object {

        fun newInstance() = SmsLoginFragment()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering here, before the view is created, lets EventBus deliver a pending sticky
        // VisibilityEvent in time for onViewCreated to read backBtnVisible.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSmsLoginBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Stops the countdown so its callback no longer writes to the resend button of a view
        // being torn down.
        countDownHelper.cancel()
        // 清除ClickableSpan引用
        val spanned = binding.accountSmsLoginProtocolText.text
        if (spanned is SpannableString) {
            spanned.getSpans(0, spanned.length, ClickableSpan::class.java).forEach {
                if (it is EditTextHelper) {
                    it.release()
                }
                spanned.removeSpan(it)
            }
        }
        super.onDestroyView()
    }

    override fun onDetach() {
        // Pairs with the registration in onAttach.
        EventBus.getDefault().unregister(this)
        super.onDetach()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 返回按钮点击事件
        binding.accountSmsLoginBackBtn.setOnClickFastListener { v ->
            backClickListener?.onClick(v)
        }

        // Both start disabled, and the text watchers enable them once both fields are filled.
        binding.accountSmsLoginBtn.isEnabled = false
        binding.accountSmsLoginBtnContainer.isEnabled = false

        binding.accountSmsLoginBackBtn.visibility = if (backBtnVisible) View.VISIBLE else View.GONE

        // The four setLinkText calls below all work on this text view, so its full text is set
        // first.
        binding.accountSmsLoginProtocolText.setText(StringRes.loginProtocolText.getStringRes())

        val color = ResColors.link.getColor2()

        // Each call styles one phrase in the link color and opens its page on tap; the lambda's
        // two arguments are ignored.
        EditTextHelper.setLinkText(
            binding.accountSmsLoginProtocolText,
            StringRes.serviceAgreement.getStringRes(),
            false,
            color
        ) { _, _ ->
            openServiceAgreement()
        }
        EditTextHelper.setLinkText(
            binding.accountSmsLoginProtocolText,
            StringRes.privacyPolicy.getStringRes(),
            false,
            color
        ) { _, _ ->
            openPrivacyPolicy()
        }
        EditTextHelper.setLinkText(
            binding.accountSmsLoginProtocolText,
            StringRes.childProtection.getStringRes(),
            false,
            color
        ) { _, _ ->
            openChildProtection()
        }
        EditTextHelper.setLinkText(
            binding.accountSmsLoginProtocolText,
            StringRes.contactUs.getStringRes(),
            false,
            color
        ) { _, _ ->
            openContactUs()
        }

        // Bound to the resend button. The button is disabled by requestVerifyCode, and onFinish
        // re-enables it and restores its label.
        countDownHelper = CountDownHelper(binding.accountSmsLoginGetVerifyCodeBtn)
        countDownHelper.setCallback(object: CountDownHelper.Callback {
            override fun onTick(secondsRemaining: Int) {
                // The label is rebuilt from the remaining seconds on each tick, for example a
                // 60-second countdown shows 60, 59 and so on.
                binding.accountSmsLoginGetVerifyCodeBtn.text = StringRes.resendCountdown.getStringFormatted(secondsRemaining)
            }

            override fun onFinish() {
                binding.accountSmsLoginGetVerifyCodeBtn.text = StringRes.getVerifyCode.getStringRes()
                binding.accountSmsLoginGetVerifyCodeBtn.isEnabled = true
            }
        })

        // 输入框监听
        phoneNumber = binding.accountSmsLoginPhoneInput.text.toString()
        // The watcher fires only on later edits, which is why phoneNumber was seeded from the
        // current text just above.
        binding.accountSmsLoginPhoneInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(p0: Editable?) {
                phoneNumber = p0?.toString()
                updateButtonStates()
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        binding.accountSmsLoginVerifyCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateButtonStates()
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // isInputValid ignores the switch, so this call recomputes the button state from the two
        // fields only.
        binding.accountSmsLoginProtocolSwitch.setOnSwitchChangeListener(object : SwitchImageView.OnSwitchChangeListener {
            override fun onSwitchChanged(
                view: View,
                isChecked: Boolean,
                isFromUser: Boolean
            ) {
                updateButtonStates()
            }
        })

        // 获取验证码
        binding.accountSmsLoginGetVerifyCodeBtn.setOnClickFastListener {
            // The phone check runs before the agreement check, so an invalid number shows its own
            // message even when the switch is off.
            if (!PhoneNumberUtils.isValidPhone(phoneNumber)) {
                ToastUtils.showToast(StringRes.invalidPhoneNumber)
                return@setOnClickFastListener
            }

            if (!this.isAgreementChecked()) {
                ToastUtils.showToast(StringRes.agreementNotChecked)
                return@setOnClickFastListener
            }

            requestVerifyCode()
        }

        // 登录按钮点击事件
        binding.accountSmsLoginBtn.setOnClickFastListener {
            // This checks only for a non-empty phone and a non-blank code; the phone format is not
            // checked again here.
            if (!isInputValid()) {
                ToastUtils.showToast(StringRes.invalidLoginInput)
                return@setOnClickFastListener
            }

            if (!this.isAgreementChecked()) {
                ToastUtils.showToast(StringRes.agreementNotChecked)
                return@setOnClickFastListener
            }

            KeyboardUtils.hideKeyboard(requireActivity())

            // The first attempt is made without the session-conflict flag, and only the conflict
            // dialog retries with true.
            login(false)
        }

        binding.accountSmsLoginProtocolLayout.setOnClickFastListener {
            binding.accountSmsLoginProtocolSwitch.isOn = !binding.accountSmsLoginProtocolSwitch.isOn
        }

        // Loads the "log_in_text" config group once the fragment is created. On failure the error
        // is reported or logged and no message is shown, and the banner text stays as it is.
        lifecycleScope.launchWhenCreated {
            val result =
                ServiceLocator.get(RemoteConfig::class.java).fetchGroups("log_in_text")
            // 获取失败时不做提示
            val map = when (result) {
                is ApiResult.Success -> result.data
                is ApiResult.ErrorResult -> {
                    ApiErrorHelper.report(result)
                    ApiErrorHelper.message(result)
                    return@launchWhenCreated
                }
                is ApiResult.Failure -> {
                    result.logError()
                    result.getMessage()
                    return@launchWhenCreated
                }
            }
            // The map is indexed first by group and then by channel, so each channel can get its
            // own text; when an entry is missing, null is passed.
            val cur = ApkChannelUtil.getCurrentChannel()
            binding.accountSmsLoginText.setTextOrGone(map["log_in_text"]?.get(cur))
        }
    }

    private fun updateButtonStates() {
        // The button and its container are always toggled together so that they share one enabled
        // state.
        binding.accountSmsLoginBtn.isEnabled = isInputValid()
        binding.accountSmsLoginBtnContainer.isEnabled = isInputValid()
    }


    private fun focusPhoneInput() {
        val phoneInput = binding.accountSmsLoginPhoneInput
        // Focus and the keyboard are posted to run 300 ms later rather than immediately.
        phoneInput.postDelayed({
            focusAndShowKeyboard(phoneInput)
        }, 300)
    }

    private fun focusAndShowKeyboard(editText: EditText) {
        editText.requestFocus()
        KeyboardUtils.showSoftInput2(editText)
    }

    /**
     * Swaps the button for the loading indicator, then calls the service with this fragment's
     * lifecycleScope; a null phone is sent as an empty string, and the result is routed to
     * onLoginSuccess or onLoginFailure.
     */
    private fun login(sessionConflict: Boolean) {
        binding.accountSmsLoginBtnLoading.makeVisible()
        binding.accountSmsLoginBtn.makeInvisible()
        ServiceLocator.getNamed("account", AccountHttpService::class.java)
            .loginByVerifyCode(lifecycleScope, phoneNumber ?: "",
                verifyCode, sessionConflict, {
                onLoginSuccess(it)
            }, { code, message ->
                onLoginFailure(code, message)
            })
    }

    /**
     * The phone is saved and doLogin runs before push starts, and push then reads the uid, encrypt
     * key and token from the account provider. The analytics timestamp is in whole seconds, for
     * example 1700000000123 ms becomes 1700000000.
     */
    private fun onLoginSuccess(data: String) {
        Logger2.info(this::class.java.simpleName, "login success")
        SharedPrefs.instance.getPrefs("user").put("phone", phoneNumber)
        ServiceLocator.get(AccountProvider::class.java).doLogin()
        ServiceLocator.get(Analytics3::class.java).trackAction("login")

        (activity as? LoginActivity)?.navigateToMain()

        // 注册push
        ServiceLocator.getNamed("push", PushManager::class.java).startWithParams(CGService.getCurrentServer().push,
            ServiceLocator.get(AccountProvider::class.java).getUid(),
            ServiceLocator.get(AccountProvider::class.java).getEncryptKey(),
            ServiceLocator.get(AccountProvider::class.java).getToken())
        ServiceLocator.get(Analytics3::class.java).trackEvent("login",
            mapOf("timestamp" to System.currentTimeMillis() / 1000))
        ServiceLocator.get(Analytics3::class.java).trackDeviceInfo()
    }

    /**
     * Restores the button hidden by login and re-enables it, so the user can try again without
     * editing the fields.
     */
    private fun onLoginFailure(code: Int, message: String) {
        Logger2.error(this::class.java.simpleName, "login failed, code $code, msg $message")
        binding.accountSmsLoginBtnLoading.makeGone()
        binding.accountSmsLoginBtn.makeVisible()
        // 登录失败，恢复按钮状态
        binding.accountSmsLoginBtn.isEnabled = true
        binding.accountSmsLoginBtnContainer.isEnabled = true
        // Code 2104 offers a retry with the conflict flag set; every other code shows the server
        // message as a toast.
        if (code == 2104) {
            showSessionConflictDialog(message)
        } else {
            ToastUtils.showToastText(message)
        }
    }

    /**
     * Runs on every visibility change, not only the first, so the phone field regains focus each
     * time the page is shown.
     */
    override fun onVisible(first: Boolean) {
        focusPhoneInput()
    }

    /**
     * Being sticky, this also receives the last VisibilityEvent posted before registration.
     */
    @Subscribe(sticky = true)
    fun updateBackBtnVisibility(event: VisibilityEvent) {
        this.backBtnVisible = event.isVisible
    }

    private fun requestVerifyCode() {
        // 发送验证码请求，失败直接提示
        Logger2.info(SmsLoginFragment::class.java.simpleName, "requestVerifyCode")
        // Returns without sending a request when no number is held.
        if (phoneNumber.isNullOrEmpty()) return
        // Scoped to the view's lifecycle, so the work is tied to the view and not the fragment,
        // unlike the config fetch.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            val result = ServiceLocator.create(AccountApi::class.java).getPhoneCaptcha(phoneNumber ?: "")
            when (result) {
                is ApiResult.Success -> {
                    val r = result.data
                    Logger2.info(this::class.java.simpleName, "get sms code  countDownTime = ${r.countDownTime}")
                    // A captcha returned by the server is filled in directly, and that edit fires
                    // the code watcher.
                    if (!r.captcha.isNullOrEmpty()) binding.accountSmsLoginVerifyCode.setText(r.captcha)
                    // 发送验证码成功后禁用重发按钮并启动倒计时
                    binding.accountSmsLoginGetVerifyCodeBtn.isEnabled = false
                    // The duration comes from the server response and must be set before start is
                    // called.
                    countDownHelper.duration = r.countDownTime
                    countDownHelper.start(1000L)
                    // Refreshes the login button, since the captcha may have just filled the code
                    // field.
                    updateButtonStates()
                }
                is ApiResult.ErrorResult -> {
                    ApiErrorHelper.report(result)
                    ToastUtils.showToastText(ApiErrorHelper.message(result))
                }
                is ApiResult.Failure -> {
                    result.logError()
                    ToastUtils.showToastText(result.getMessage())
                }
            }
        }
    }

    private fun showSessionConflictDialog(message: String) {
        // When the fragment has no activity, no dialog is shown. The confirm action retries with
        // login(true), and the other button has no handler.
        activity?.let {
            DialogHelper.createDialog(it, null, message, "取消注销", "登录其他账号", {
                login(true)
            }, null).show()
        }

    }

    /**
     * Each of the four open methods passes a URL from CGService to the router's openWebPage with a
     * null third argument.
     */
    private fun openServiceAgreement() {
        ServiceLocator.get(CGServiceRouterProvider::class.java).openWebPage(requireContext(), CGService.instance.getAgreementUrl(), null)
    }

    private fun openPrivacyPolicy() {
        ServiceLocator.get(CGServiceRouterProvider::class.java).openWebPage(requireContext(), CGService.instance.getPolicyUrl(), null)
    }

    private fun openChildProtection() {
        ServiceLocator.get(CGServiceRouterProvider::class.java).openWebPage(requireContext(), CGService.instance.getPolicyAttachmentUrl(), null)
    }

    private fun openContactUs() {
        ServiceLocator.get(CGServiceRouterProvider::class.java).openWebPage(requireContext(), CGService.instance.getSdkServerUrl(), null)
    }


    private fun isAgreementChecked(): Boolean {
        // Read at tap time by both click handlers and never cached.
        return binding.accountSmsLoginProtocolSwitch.isOn
    }

    private fun isInputValid(): Boolean {
        // For example, phone "138" with code " " gives false because the code is blank; phone
        // format is not part of this check.
        return !phoneNumber.isNullOrEmpty() && !verifyCode.isBlank()
    }
}
