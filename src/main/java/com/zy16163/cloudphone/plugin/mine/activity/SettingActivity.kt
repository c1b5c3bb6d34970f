/*
 * Builds the settings screen by inflating its view binding and giving each row a title, a
 * background and a click action. Most rows open another activity or a web page through the router
 * provider, reading the URL when the row is tapped. The upgrade row runs a forced upgrade check,
 * and the account row fetches account info in a coroutine and opens any redirect URL it returns.
 * The logout row asks for confirmation first, then tears down the session and returns to the login
 * screen.
 */
package com.zy16163.cloudphone.plugin.mine.activity

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.zy16163.cloudphone.core.AccountProvider
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.CGServiceRouterProvider
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.core.Colors
import com.zy16163.cloudphone.core.DialogHelper
import com.alibaba.android.arouter.launcher.ARouter as Router
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SessionCleaner
import com.zy16163.cloudphone.core.Strings
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.UpgradeChecker
import com.zy16163.cloudphone.core.ActivitySettingBinding
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.checkLogin
import com.zy16163.cloudphone.core.error
import com.zy16163.cloudphone.core.getColorDrawable
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.core.message
import com.zy16163.cloudphone.core.optStringOrDefault
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.network.CGService
import com.zy16163.cloudphone.plugin.account.activity.LoginActivity
import com.zy16163.cloudphone.api.upgrade.data.UpgradeInfo
import org.json.JSONObject

class SettingActivity : BaseActivity() {
    /**
     * Assigned in onCreate before any row is configured; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewBinding: ActivitySettingBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivitySettingBinding.inflate(layoutInflater)
        val view = viewBinding.root
        setContentView(view)

        getTitleBar()?.setTitle(Strings.settingTitle.getStringRes())
        // Shared by the middle rows; the first row (upgrade) uses the top background and the last
        // row (logout) uses the bottom one, so the ends of the group differ from the rows between
        // them.
        val bg = Colors.itemBackground

        viewBinding.debugItem.run {
            title.text = "调试"
            // Setting isVisible to false makes the view GONE, so outside debug mode the row takes
            // no space.
            root.isVisible = MainThreadDispatcher.getAppComponent().isDebugMode
            root.setOnClickFastListener {
                // ARouter resolves the activity from this path string, so the path must match a
                // registered route.
                Router.getInstance().build("/debug/DebugActivity").navigation(this@SettingActivity)
            }
        }

        viewBinding.upgradeItem.run {
            title.text = Strings.checkUpgrade.getStringRes()
            root.background = Colors.topItemBackground.getColorDrawable()
            root.setOnClickFastListener {
                // The checker is looked up on every tap. The callback acts only when no upgrade
                // exists, by showing a toast; when an upgrade is found, nothing in this callback
                // handles it.
                ServiceLocator.instance.resolve(UpgradeChecker::class.java)
                    .checkUpgrade(
                        this@SettingActivity,
                        force = true,
                        object : UpgradeChecker.UpgradeCallback {
                            override fun onUpgradeInfo(envelope: UpgradeInfo) {
                                if (!envelope.hasUpgrade) {
                                    ToastUtils.showToast(Strings.noUpgradeAvailable)
                                }
                            }
                        }
                    )
            }
        }

        viewBinding.aboutItem.run {
            title.text = Strings.aboutUs.getStringRes()
            root.background = bg.getColorDrawable()
            root.setOnClickFastListener {
                startActivity(Intent(this@SettingActivity, AboutUsActivity::class.java))
            }
        }

        viewBinding.agreementItem.run {
            // Stored in a local so the same string labels both the row and the web page it opens.
            val title = Strings.userAgreement.getStringRes()
            this.title.text = title
            root.background = bg.getColorDrawable()
            root.setOnClickFastListener {
                // The URL is read when the row is tapped rather than during setup, so it reflects
                // the service's value at that moment.
                val url = CGService.instance.agreementUrl
                ServiceLocator.instance.resolve(CGServiceRouterProvider::class.java).openWebPage(
                    this@SettingActivity,
                    url,
                    title
                )
            }
        }

        viewBinding.policyItem.run {
            val title = Strings.privacyPolicy.getStringRes()
            this.title.text = title
            root.background = bg.getColorDrawable()
            root.setOnClickFastListener {
                val url = CGService.instance.policyUrl
                ServiceLocator.instance.resolve(CGServiceRouterProvider::class.java).openWebPage(
                    this@SettingActivity,
                    url,
                    title
                )
            }
        }

        viewBinding.accountItem.run {
            val title = Strings.account.getStringRes()
            this.title.text = title
            root.background = bg.getColorDrawable()
            root.setOnClickFastListener {
                // Launched in lifecycleScope, so the request is cancelled if the activity is
                // destroyed before it completes.
                this@SettingActivity.lifecycleScope.launch {
                    when (val response =
                        ServiceLocator.instance.resolve(AccountProvider::class.java)
                            .fetchAccountInfo()) {
                        is ApiResult.Failure -> {
                            // Failure results are logged with error() and toast the message
                            // property. ErrorResult instead runs checkLogin() and toasts through
                            // the message() function.
                            response.error()
                            ToastUtils.showToastText(response.message)
                        }

                        is ApiResult.ErrorResult -> {
                            response.checkLogin()
                            ToastUtils.showToastText(response.message())
                        }

                        is ApiResult.Success -> {
                            // The response body is parsed as a JSON object. Because the default is
                            // null, no page opens when redirect_url is missing.
                            val responseJson = JSONObject(response.data)
                            // Unlike the other web rows, no title is passed here.
                            responseJson.optStringOrDefault("redirect_url", null)?.let { url ->
                                ServiceLocator.instance.resolve(CGServiceRouterProvider::class.java)
                                    .openWebPage(this@SettingActivity, url)
                            }
                        }
                    }

                }
            }
        }

        viewBinding.sdkItem.run {
            val title = Strings.sdkDownload.getStringRes()
            this.title.text = title
            root.background = bg.getColorDrawable()
            root.setOnClickFastListener {
                val url = CGService.instance.sdkServerUrl
                ServiceLocator.instance.resolve(CGServiceRouterProvider::class.java).openWebPage(
                    this@SettingActivity,
                    url,
                    title
                )
            }
        }

        viewBinding.moreItem.run {
            title.text = Strings.more.getStringRes()
            root.background = bg.getColorDrawable()
            root.setOnClickFastListener {
                startActivity(Intent(this@SettingActivity, MoreActivity::class.java))
            }
        }

        viewBinding.logoutItem.run {
            title.text = Strings.logout.getStringRes()
            root.background = Colors.bottomItemBackground.getColorDrawable()
            // The divider is hidden on the last row so that no line is drawn below it.
            divider.isInvisible = true
            root.setOnClickFastListener {
                // Only the positive action is wired up; it calls logout with the clicked view. The
                // other slots are null.
                DialogHelper.showConfirmWithTitle(
                    this@SettingActivity,
                    Strings.logoutConfirm.getStringRes(),
                    null,
                    { logout(it) },
                    null
                ).show()
            }
        }
    }

    /**
     * The order matters. First the logout is tracked, then the account provider logs out, then
     * every open activity is finished, and finally the login screen is started from the
     * application context because no activity remains to start it.
     */
    private fun logout(view: View?) {
        ServiceLocator.instance.resolve(Analytics3::class.java).trackAction("logout")
        ServiceLocator.instance.resolve(AccountProvider::class.java).doLogout()
        SessionCleaner.finishAll()
        val application = MainThreadDispatcher.getApplication()
        val intent = Intent(application, LoginActivity::class.java)
        // Android requires this flag when an activity is started from a non-Activity context such
        // as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        application.startActivity(intent)
    }
}
