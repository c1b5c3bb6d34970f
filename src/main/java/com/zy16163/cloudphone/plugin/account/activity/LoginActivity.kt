/*
 * Hosts the two login fragments in one container and swaps them with replace and no back stack, so
 * system back leaves this screen instead of returning to the previous fragment.
 */
package com.zy16163.cloudphone.plugin.account.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.R
import com.zy16163.cloudphone.activity.MainActivity
import com.zy16163.cloudphone.core.ActivityLoginBinding
import com.zy16163.cloudphone.plugin.account.fragment.QuickLoginFragment
import com.zy16163.cloudphone.plugin.account.fragment.SmsLoginFragment

/**
 * 登录页：先尝试一键登录，取不到本机号码时由一键登录页切换到短信验证码登录。
 */
@Route(path = "/account/LoginActivity")
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // 短信登录页的返回按钮回到一键登录页（在 super.onCreate 之前设置，恢复的短信登录页也能挂上）
        supportFragmentManager.addFragmentOnAttachListener { _, fragment ->
            (fragment as? SmsLoginFragment)?.backClickListener = View.OnClickListener { showQuickLogin() }
        }
        super.onCreate(savedInstanceState)
        setContentView(ActivityLoginBinding.inflate(layoutInflater).root)
        // Only a fresh start adds the quick-login fragment; after recreation the fragment manager
        // restores whichever one was showing.
        if (savedInstanceState == null) {
            showQuickLogin()
        }
    }

    private fun showQuickLogin() {
        supportFragmentManager.beginTransaction().replace(R.id.login_container, QuickLoginFragment()).commit()
    }

    fun showSmsLogin() {
        // Allows state loss, so a call after state is saved does not throw, though this swap may
        // then be lost on restore; showQuickLogin uses plain commit.
        supportFragmentManager.beginTransaction().replace(R.id.login_container, SmsLoginFragment()).commitAllowingStateLoss()
    }

    fun navigateToMain() {
        // CLEAR_TASK with NEW_TASK empties the task before the main screen starts, so back from it
        // cannot return to login.
        startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }
}
