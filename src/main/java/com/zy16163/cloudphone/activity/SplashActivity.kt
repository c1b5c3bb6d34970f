/*
 * Entry screen that decides where a launch goes and then finishes itself. In onCreate it reads the
 * privacy consent flag and login state, then routes to the privacy, login or main screen, each
 * without transition animations. On Android 13 and above it first installs the system splash
 * screen with a keep-visible condition.
 */
package com.zy16163.cloudphone.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zy16163.cloudphone.core.ActivitySplashBinding
import com.zy16163.cloudphone.core.AccountProvider
import com.zy16163.cloudphone.core.FeatureFlags2
import com.zy16163.cloudphone.core.Logger2
import com.alibaba.android.arouter.launcher.ARouter as Router
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SplashScreenHelper

class SplashActivity : AppCompatActivity() {
    private val tag = "SplashActivity"

    private lateinit var binding: ActivitySplashBinding

    override fun onBackPressed() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the splash is launched inside an existing task that it does not root, it finishes.
        // The rest of onCreate is skipped in that case.
        if (!isTaskRoot) {
            finish()
            return
        }
        Logger2.d(tag, "onCreate")

        // Splash screen installation runs only on TIRAMISU and above, before the content view is
        // set; the keep-visible condition is answered by keepSplashVisible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Logger2.d(tag, "install splash screen")
            SplashScreenHelper.instance.install(this).setKeepVisibleCondition {
                keepSplashVisible()
            }
        }

        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Consent comes first: without it the privacy screen is shown regardless of login state.
        // With consent, logged-in users go to main and others to login; for example, agreed but
        // logged out leads to /account/LoginActivity.
        if (FeatureFlags2.isPrivacyAgreed()) {
            if (ServiceLocator.get(AccountProvider::class.java).isLoggedIn()) {
                navigateToMain()
            } else {
                navigateToLogin()
            }
        } else {
            navigateToPrivacy()
        }

    }

    private fun keepSplashVisible(): Boolean {
        return true
    }

    private fun navigateToMain() {
        val targetIntent = Intent(this@SplashActivity, MainActivity::class.java)
        targetIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        startActivity(targetIntent)
        finish()
        overridePendingTransition(0, 0)
    }

    private fun navigateToLogin() {
        Router.getInstance()
            .build("/account/LoginActivity")
            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            .navigation(this)
        finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Uses the same start-then-finish pattern as the other two routes, so the splash does not stay
     * in the back stack.
     */
    private fun navigateToPrivacy() {
        val targetIntent = Intent(this@SplashActivity, PrivacyActivity::class.java)
        targetIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        startActivity(targetIntent)
        finish()
        overridePendingTransition(0, 0)
    }
}
