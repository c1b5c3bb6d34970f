/*
 * Runs the carrier one-tap login screen. onViewCreated stores the operator type in loginType,
 * which setupProtocolText and the operatorName getter both read, so it is set first. It then
 * disables the login button and prefetches the masked phone number, and enables the button only
 * when that prefetch succeeds. A click, once the protocol switch is on, gets a token and sends it
 * to the account service. Success logs in, navigates to main and starts push and analytics;
 * failure shows a dialog for one server code and otherwise falls back to SMS login. A
 * remote-config fetch in parallel sets the SMS-login label.
 */
package com.zy16163.cloudphone.plugin.account.fragment

import androidx.lifecycle.lifecycleScope
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.AccountProvider
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.CGServiceRouterProvider
import com.zy16163.cloudphone.core.DialogHelper
import com.zy16163.cloudphone.core.EditTextHelper
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.OperatorNameRes
import com.zy16163.cloudphone.core.PushManager
import com.zy16163.cloudphone.core.QuickLoginBinding
import com.zy16163.cloudphone.core.RemoteConfig
import com.zy16163.cloudphone.core.HostConnection
import com.zy16163.cloudphone.core.ResColors
import com.zy16163.cloudphone.core.FailCallback
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.VisibilityEvent
import com.zy16163.cloudphone.core.YidunHelper
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.core.makeGone
import com.zy16163.cloudphone.core.makeInvisible
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.core.setTextOrGone
import com.zy16163.cloudphone.core.makeVisible
import com.zy16163.cloudphone.network.CGService
import com.zy16163.cloudphone.plugin.account.R
import com.zy16163.cloudphone.plugin.account.activity.LoginActivity
import com.zy16163.cloudphone.plugin.account.service.AccountHttpService
import com.zy16163.cloudphone.utils.ApkChannelUtil

/**
 * Every navigation step casts the host activity to LoginActivity; if the cast fails, the SMS
 * switch and the move to main are skipped without error.
 */
class QuickLoginFragment : Fragment() {

    companion object Factory {
        fun newInstance(): QuickLoginFragment {
            return QuickLoginFragment()
        }
    }

    private val tag = "QuickLoginFragment"
    /**
     * Assigned in onCreateView and read by every callback below, including async SDK and network
     * callbacks, so nothing here may touch it before the view exists.
     */
    private lateinit var mViewBinding: QuickLoginBinding
    /**
     * Replaced in onViewCreated by the operator type from the yidun helper; only 1, 2 and 3 map to
     * operator strings, and any other value takes the empty or no-operator branches.
     */
    private var loginType: Int = 5

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        mViewBinding = QuickLoginBinding.inflate(inflater, container, false)
        return mViewBinding.root
    }

    override fun onDestroyView() {
        // Removes every ClickableSpan from the protocol text, calling release() first on those
        // that are EditTextHelper instances; if the text is not a SpannableString, nothing is
        // removed.
        val spannable = mViewBinding.accountQuickLoginProtocol.text
        if (spannable is SpannableString) {
            spannable.getSpans(0, spannable.length, ClickableSpan::class.java)
                .forEach {
                    (it as? EditTextHelper)?.release()
                    spannable.removeSpan(it)
                }
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewBinding = this.mViewBinding
        val yidunHelper = ServiceLocator.getPluginService("yidun", YidunHelper::class.java)
        // Must run before setupProtocolText, which chooses the operator link text and page from
        // loginType.
        loginType = yidunHelper.getOperatorType(requireContext())
        setupProtocolText()
        // Initial state: login spinner hidden, button and container disabled and the phone spinner
        // shown, until the prefetch callback below reverses it.
        viewBinding.accountQuickLoginLoading.makeGone()
        viewBinding.accountQuickLoginBtn.isEnabled = false
        viewBinding.accountQuickLoginContainer.isEnabled = false

        viewBinding.accountQuickLoginPhoneLoading.makeVisible()
        viewBinding.accountQuickLoginPhoneLayout.makeGone()
        viewBinding.accountQuickLoginOtherWay.setOnClickFastListener {
            (activity as? LoginActivity)?.showSmsLogin()
        }
        viewBinding.accountQuickLoginBtn.setOnClickFastListener {
            // With the switch off, the click only shows a toast; the button stays visible and no
            // SDK call is made.
            if (!viewBinding.accountQuickLoginProtocolSwitch.isOn) {
                ToastUtils.showToast(R.string.account_login_error_need_check_policy)
                return@setOnClickFastListener
            }
            // Button is hidden and spinner shown here; onLoginFailure is the only place in this
            // class that brings the button back.
            viewBinding.accountQuickLoginBtn.makeInvisible()
            viewBinding.accountQuickLoginLoading.makeVisible()
            val valid =
                ServiceLocator.getPluginService("yidun", YidunHelper::class.java).isTokenValid()
            Logger2.info(tag, "yidun token valid is $valid")
            // With a valid token, getToken runs at once; otherwise the number is prefetched again
            // and getToken runs only after that succeeds, since a prefetch error already moves to
            // SMS login.
            if (valid) {
                registerTokenListener()
            } else {
                fetchMaskedMobile { _, _ -> registerTokenListener() }
            }
        }
        viewBinding.accountQuickLoginProtocolLayout.setOnClickFastListener {
            // Tapping anywhere in the protocol row flips the switch, so the click handler above
            // sees the new state.
            viewBinding.accountQuickLoginProtocolSwitch.isOn = !viewBinding.accountQuickLoginProtocolSwitch.isOn
        }
        // First prefetch at view creation; a failure here goes to fallbackToOtherLogin, so the
        // user lands on SMS login without pressing anything.
        fetchMaskedMobile { _, mobileMaskNumber ->
            val viewBinding = mViewBinding
            viewBinding.accountQuickLoginPhoneLayout.makeVisible()
            viewBinding.accountQuickLoginPhone.text = mobileMaskNumber
            val operatorName = operatorName
            // For example, loginType 2 formats the tips with the telecom name, while loginType 5
            // gives a blank name and the tips keep their layout text.
            if (!operatorName.isBlank()) {
                viewBinding.accountQuickLoginTips.text =
                    R.string.account_login_brief.getStringFormatted(operatorName)
            }
            viewBinding.accountQuickLoginPhoneLoading.makeGone()
            viewBinding.accountQuickLoginBtn.isEnabled = true
            viewBinding.accountQuickLoginContainer.isEnabled = true
        }
        // The HostConnection's start launches a coroutine that waits until the fragment is
        // started, then fetches the "log_in_text" config group; Failure and ErrorResult both pass
        // their code to retry.onFail when retry is present.
        CGService.serverHolder.requestDomain(object : HostConnection {
            override fun start(success: Runnable?, retry: FailCallback?) {
                this@QuickLoginFragment.lifecycleScope
                    .launchWhenStarted {
                        val json: ApiResult<Map<String, Map<String, String>>> =
                            ServiceLocator.getService(RemoteConfig::class.java)
                                .fetchGroups("log_in_text")
                        when (json) {
                            is ApiResult.Failure -> {
                                val code = json.code
                                json.message
                                retry?.let {
                                    it.onFail(
                                        code
                                    )
                                }
                            }
                            is ApiResult.ErrorResult -> {
                                val code = ApiErrorHelper.getCode(json)
                                ApiErrorHelper.getMessage(json)
                                retry?.let {
                                    it.onFail(
                                        code
                                    )
                                }
                            }
                            is ApiResult.Success -> {
                                val data = json.data
                                // success runs before the label is set. The label is the group's
                                // entry for the current APK channel: with data {"log_in_text":
                                // {"a": "hi"}} and channel "a" the text is "hi"; a missing group
                                // or channel passes null to setTextOrGone.
                                success?.run()
                                val channel = ApkChannelUtil.getCurrentChannel()
                                val textToDisplay = data["log_in_text"]?.get(channel)
                                mViewBinding.accountSmsLoginText.setTextOrGone(textToDisplay)
                            }
                        }
                    }
            }
        })
    }

    /**
     * 服务器端使用 accessCode，调用运营商接口完成登陆
     */
    private fun registerTokenListener() {
        // Only reached after the protocol switch check; the listener decides between the server
        // login and the SMS fallback.
        ServiceLocator.getPluginService("yidun", YidunHelper::class.java)
            .getToken(object : QuickLoginTokenListener {
                override fun onGetTokenSuccess(YDToken: String?, accessCode: String?) {
                    Logger2.info(tag, "get token success")
                    // Both values must be non-blank; otherwise the callback returns without
                    // calling the server or changing the view.
                    if (YDToken.isNullOrBlank() || accessCode.isNullOrBlank()) {
                        return
                    }
                    // First attempt always sends false; only the dialog path in
                    // showOtherAccountDialog sends true.
                    requestQuickLogin(YDToken, accessCode, false)
                }

                override fun onGetTokenError(YDToken: String?, errorMsg: String?) {
                    Logger2.error(tag, "get token error, errorMsg: $errorMsg")
                    // Any token error shows the same toast as a non-2104 login failure and then
                    // switches to SMS login.
                    ToastUtils.showToastText(R.string.error_quick_login_get_token_error.getStringRes())
                    fallbackToOtherLogin()
                }
            })
    }

    /**
     * 预取脱敏手机号
     */
    private fun fetchMaskedMobile(onSuccess: (YDToken: String?, mobileMaskNumber: String?) -> Unit) {
        // Shared by the first prefetch and the login click; onSuccess gets the SDK's token and
        // masked number, and the error path always ends in fallbackToOtherLogin, so callers handle
        // success only.
        ServiceLocator.getPluginService("yidun", YidunHelper::class.java)
            .prefetchMobileNumber(object : QuickLoginPreMobileListener {
                override fun onGetMobileNumberSuccess(YDToken: String?, mobileMaskNumber: String?) {
                    Logger2.info(tag, " get mask mobile number success, mobileMaskNumber: $mobileMaskNumber")
                    onSuccess(YDToken, mobileMaskNumber)
                }

                override fun onGetMobileNumberError(YDToken: String?, errorMsg: String?) {
                    Logger2.error(tag,"get mask mobile number error, errorMsg: $errorMsg")
                    fallbackToOtherLogin()
                }
            })
    }

    private fun fallbackToOtherLogin() {
        // Posts VisibilityEvent(false) sticky before switching to SMS login, so the SMS page, which
        // subscribes only once attached, still hides its back button. Both getToken errors and
        // prefetch errors end up here.
        EventBus.getDefault().postSticky(VisibilityEvent(false))
        (activity as? LoginActivity)?.showSmsLogin()
    }

    /**
     * Recomputed on each read from loginType using OperatorNameRes strings, which are separate
     * from the R.string operator names that setupProtocolText uses for the link text.
     */
    private val operatorName
        get() = when (loginType) {
            1 -> OperatorNameRes.cmcc.getStringRes()
            2 -> OperatorNameRes.telecom.getStringRes()
            3 -> OperatorNameRes.unicom.getStringRes()
            else -> ""
        }

    /**
     * Picks a link phrase and page URL for the operator; if either is blank the protocol text
     * becomes the no-operator message, otherwise it is the format string filled with the operator
     * name.
     */
    private fun setupProtocolText() {
        val operatorName: String
        val operatorPage: String

        when (loginType) {
            1 -> {
                operatorName = R.string.account_login_brief_operator_cmcc.getStringRes()
                operatorPage = R.string.account_login_brief_operator_cmcc_page.getStringRes()
            }

            2 -> {
                operatorName = R.string.account_login_brief_operator_telecom.getStringRes()
                operatorPage = R.string.account_login_brief_operator_telecom_page.getStringRes()
            }

            3 -> {
                operatorName = R.string.account_login_brief_operator_unicom.getStringRes()
                operatorPage = R.string.account_login_brief_operator_unicom_page.getStringRes()
            }

            else -> {
                operatorPage = ""
                operatorName = ""
            }
        }
        if (operatorName.isBlank() || operatorPage.isBlank()) {
            mViewBinding.accountQuickLoginProtocol.text = R.string.account_login_brief_error_no_operator.getStringRes()
        } else {
            mViewBinding.accountQuickLoginProtocol.text =
                R.string.account_login_brief_format1.getStringFormatted(operatorName)
        }
        // Five link registrations follow on the same TextView, each giving a phrase, false, the
        // link color and a handler taking a View and a String; four handlers open fixed
        // CGService.instance URLs and the last opens operatorPage.
        EditTextHelper.setLinkText(
            mViewBinding.accountQuickLoginProtocol,
            R.string.account_user_agreement.getStringRes(),
            false,
            ResColors.link.getColor2()
        ) { v, s -> openUserAgreement(v, s) }
        EditTextHelper.setLinkText(
            mViewBinding.accountQuickLoginProtocol,
            R.string.account_privacy_policy.getStringRes(),
            false,
            ResColors.link.getColor2()
        ) { v, s -> openPrivacyPolicy(v, s) }
        EditTextHelper.setLinkText(
            mViewBinding.accountQuickLoginProtocol,
            R.string.account_children_policy.getStringRes(),
            false,
            ResColors.link.getColor2()
        ) { v, s -> openChildrenPolicy(v, s) }
        EditTextHelper.setLinkText(
            mViewBinding.accountQuickLoginProtocol,
            R.string.account_third_party_list.getStringRes(),
            false,
            ResColors.link.getColor2()
        ) { v, s -> openThirdPartyList(v, s) }
        EditTextHelper.setLinkText(
            mViewBinding.accountQuickLoginProtocol,
            operatorName,
            false,
            ResColors.link.getColor2()
        ) { v, s -> openProtocolPage(operatorPage, v, s) }

    }

    /**
     * Skipped when the fragment has no activity. The yes button repeats the login with
     * cancelDeletingAccount true; the no button has no listener.
     */
    private fun showOtherAccountDialog(YDToken: String, accessCode: String, errorMsg: String) {
        activity?.let {
            DialogHelper.createDialog(
                activity = it,
                title = null,
                message = errorMsg,
                yes = "取消注销",
                no = "登录其他账号",
                yesListener = {view->
                    confirmQuickLogin(YDToken, accessCode, view)
                },
                noListener = null
            ).show()
        }
    }

    /**
     * Re-enables the button and container and swaps the spinner back for the button before
     * choosing the path: code 2104 with message m shows the dialog with m, and any other code, say
     * 500, shows the toast and opens SMS login.
     */
    private fun onLoginFailure(YDToken: String, accessCode: String, code: Int, msg: String) {
        Logger2.error(tag, "login failed, code $code, msg $msg")
        val viewBinding = this.mViewBinding
        viewBinding.accountQuickLoginBtn.makeVisible()
        viewBinding.accountQuickLoginLoading.makeGone()
        viewBinding.accountQuickLoginBtn.isEnabled = true
        viewBinding.accountQuickLoginContainer.isEnabled = true
        if (code == 2104) {
            showOtherAccountDialog(YDToken, accessCode, msg)
        } else {
            ToastUtils.showToastText(R.string.error_quick_login_get_token_error.getStringRes())
            fallbackToOtherLogin()
        }
    }

    /**
     * The view and url arguments only match the link handler signature; each of these openers uses
     * a URL from CGService.instance instead.
     */
    private fun openUserAgreement(view: View, url: String) {
        ServiceLocator.getService(CGServiceRouterProvider::class.java)
            .openWebPage(requireContext(), CGService.instance.policyUrl, null)
    }

    private fun openPrivacyPolicy(view: View, url: String) {
        ServiceLocator.getService(CGServiceRouterProvider::class.java)
            .openWebPage(requireContext(), CGService.instance.policyAttachmentUrl, null)
    }

    private fun openChildrenPolicy(view: View, url: String) {
        ServiceLocator.getService(CGServiceRouterProvider::class.java)
            .openWebPage(requireContext(), CGService.instance.sdkServerUrl, null)
    }

    private fun openThirdPartyList(view: View, url: String) {
        ServiceLocator.getService(CGServiceRouterProvider::class.java)
            .openWebPage(requireContext(), CGService.instance.agreementUrl, null)
    }

    /**
     * Unlike the other openers, the URL comes from the caller, namely operatorPage from
     * setupProtocolText.
     */
    private fun openProtocolPage(url: String, view: View, tag: String) {
        ServiceLocator.getService(CGServiceRouterProvider::class.java)
            .openWebPage(requireContext(), url, null)
    }

    private fun confirmQuickLogin(YDToken: String, accessCode: String, view: View) {
        requestQuickLogin(YDToken, accessCode, true)
    }

    /**
     * isCheck becomes cancelDeletingAccount; the request runs in the fragment's lifecycleScope, so
     * it is cancelled when the fragment is destroyed.
     */
    private fun requestQuickLogin(YDToken: String, accessCode: String, isCheck: Boolean) {
        ServiceLocator.getPluginService("account", AccountHttpService::class.java)
            .quickLogin(
                this.lifecycleScope,
                YDToken = YDToken,
                accessCode = accessCode,
                cancelDeletingAccount = isCheck,
                success = {
                    onQuickLoginSuccess(it)
                },
                fail = { code, msg ->
                    onLoginFailure(YDToken, accessCode, code, msg)
                }
            )

    }

    private fun onQuickLoginSuccess(newTokenWithUserId: String) {
        Logger2.info(this.javaClass.simpleName, "quick login success")
        val provider = ServiceLocator
        // doLogin runs before the push start below, which reads the uid, encrypt key and token
        // back from the AccountProvider.
        provider.getService(AccountProvider::class.java).doLogin()

        (activity as? LoginActivity)?.navigateToMain()
        // Navigation to main happens before push start and analytics, which still run afterwards
        // in this call.
        provider.getService(Analytics3::class.java).trackAction("login")
        ServiceLocator.getPluginService("push", PushManager::class.java)
            .startWithParams(
                CGService.getCurrentServer().push, provider.getService(AccountProvider::class.java).getUid(),
                provider.getService(AccountProvider::class.java).getEncryptKey(),
                provider.getService(AccountProvider::class.java).getToken()
            )
        provider.getService(Analytics3::class.java)
            .trackEvent(
                "login", mapOf(
                    "timestamp" to System.currentTimeMillis() / 1000
                )
            )
        provider.getService(Analytics3::class.java).trackDeviceInfo()
    }

}
