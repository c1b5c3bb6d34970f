/*
 * Runs account deletion in two requests: one sends a code and starts a countdown on the send
 * button, the other submits the typed code. Both run in lifecycleScope, so leaving the screen
 * cancels a pending request. A successful deletion logs out, finishes every screen and starts the
 * login screen in a fresh task.
 */
package com.zy16163.cloudphone.plugin.account.activity

import android.content.Intent
import android.os.Bundle
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.core.AccountApi
import com.zy16163.cloudphone.core.AccountProvider
import com.zy16163.cloudphone.core.ActivityAccountDeleteDeclarationBinding
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.CountDownHelper
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SessionCleaner
import com.zy16163.cloudphone.core.Strings
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.core.message
import com.zy16163.cloudphone.core.setOnClickFastListener
import kotlinx.coroutines.launch

/**
 * 注销账号：获取短信验证码，提交自主注销申请；成功后退出登录并回到登录页。
 */
@Route(path = "/account/AccountDeleteDeclarationActivity")
class AccountDeleteDeclarationActivity : BaseActivity() {
    private lateinit var binding: ActivityAccountDeleteDeclarationBinding
    private lateinit var countDownHelper: CountDownHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAccountDeleteDeclarationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        getTitleBar()?.title = Strings.account_delete_title.getStringRes()

        // The helper owns the countdown; the callback below only rewrites the button text on each
        // tick and re-enables the button at the end.
        countDownHelper = CountDownHelper(binding.sendCaptchaButton)
        countDownHelper.setCallback(object : CountDownHelper.Callback {
            override fun onTick(seconds: Int) {
                binding.sendCaptchaButton.text = "${seconds}秒后重发"
            }

            override fun onFinish() {
                binding.sendCaptchaButton.isEnabled = true
                binding.sendCaptchaButton.text = "获取验证码"
            }
        })
        binding.sendCaptchaButton.setOnClickFastListener { sendCaptcha() }

        // Stays disabled until the code field holds a non-blank character, so whitespace alone
        // never reaches submit.
        binding.submitButton.isEnabled = false
        binding.captchaInput.doAfterTextChanged {
            binding.submitButton.isEnabled = !it.isNullOrBlank()
        }
        binding.submitButton.setOnClickFastListener {
            // Trimmed here, so surrounding spaces are not sent to the server.
            submit(binding.captchaInput.text.toString().trim())
        }
    }

    private fun sendCaptcha() {
        // Disabled before the request so repeated taps cannot send a second one; it stays disabled
        // through a successful countdown and comes back only on error or in onFinish.
        binding.sendCaptchaButton.isEnabled = false
        lifecycleScope.launch {
            val result = ServiceLocator.get(AccountApi::class.java).getCancellationCaptcha()
            if (result is ApiResult.Success) {
                ToastUtils.showToastText("验证码已发送")
                // The countdown length comes from the server's response, not from a fixed value.
                countDownHelper.start(result.data.countDownTime)
            } else {
                binding.sendCaptchaButton.isEnabled = true
                ToastUtils.showToastText(result.message())
            }
        }
    }

    private fun submit(captcha: String) {
        lifecycleScope.launch {
            val result = ServiceLocator.get(AccountApi::class.java)
                .submitSelfCancellation(mapOf("captcha" to captcha))
            if (result is ApiResult.Success) {
                ToastUtils.showToastText("账号已注销")
                ServiceLocator.get(AccountProvider::class.java).doLogout()
                SessionCleaner.finishAll()
                // Started on the application context, as every screen of this task was just finished.
                val application = MainThreadDispatcher.getApplication()
                val intent = Intent(application, LoginActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                application.startActivity(intent)
            } else {
                // On failure the user stays here with the server's message and may submit again.
                ToastUtils.showToastText(result.message())
            }
        }
    }

    override fun onDestroy() {
        // Guards against onDestroy running when onCreate never reached the helper's creation;
        // reading the lateinit then would throw.
        if (::countDownHelper.isInitialized) {
            // Cancelling stops further ticks from writing to the button of a destroyed screen.
            countDownHelper.cancel()
        }
        super.onDestroy()
    }
}
