/*
 * Shows the privacy consent screen. Four links in the bottom text open the privacy policy, user
 * agreement, children's privacy policy and third-party service list web pages, and two buttons
 * decide what happens next. Agreeing records consent once and runs the post-consent core setup. It
 * then replaces this screen with the main screen or the login screen, depending on login state.
 * Back presses are swallowed, so progress depends on the buttons.
 */
package com.zy16163.cloudphone.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.zy16163.cloudphone.AppCore
import com.zy16163.cloudphone.R
import com.zy16163.cloudphone.core.ActivityPrivacyBinding
import com.zy16163.cloudphone.core.AccountProvider
import com.zy16163.cloudphone.core.CGServiceRouterProvider
import com.zy16163.cloudphone.core.EditTextHelper
import com.zy16163.cloudphone.core.FeatureFlags2
import com.alibaba.android.arouter.launcher.ARouter as Router
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.network.CGService

class PrivacyActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPrivacyBinding

    /**
     * The empty override keeps the user on this screen until a button is used.
     */
    override fun onBackPressed() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPrivacyBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val privacyName = getString(R.string.common_user_privacy_name)
        // Each link pairs a localized display name with a URL from CGService.instance; the name is
        // both the clickable text and the title passed to openWebPage.
        val privacyUrl = CGService.instance.policyUrl
        val protocolName = getString(R.string.common_user_protocol_name)
        val protocolUrl = CGService.instance.agreementUrl
        val privacyChildrenName = getString(R.string.common_user_privacy_children_name)
        val privacyChildrenUrl = CGService.instance.policyAttachmentUrl
        val thirdPartyServiceListName = getString(R.string.common_user_third_party_service_list_name)
        val thirdPartyServiceListUrl = CGService.instance.sdkServerUrl
        binding.privacyBottomContent.apply {
            // Styles the given name inside privacyBottomContent as an underlined, highlighted
            // link; the four calls differ only in name and click target.
            EditTextHelper.setLinkText(
                this,
                privacyName,
                underline = true,
                foregroundColor = resources.getColor(R.color.privacy_text_highlight),
                onClick = { view, linkText -> openPrivacyPolicy(this@PrivacyActivity, privacyUrl, privacyName, view, linkText) }
            )
            EditTextHelper.setLinkText(
                this,
                protocolName,
                underline = true,
                foregroundColor = resources.getColor(R.color.privacy_text_highlight),
                onClick = { view, linkText -> openUserAgreement(this@PrivacyActivity, protocolUrl, protocolName, view, linkText) }
            )
            EditTextHelper.setLinkText(
                this,
                privacyChildrenName,
                underline = true,
                foregroundColor = resources.getColor(R.color.privacy_text_highlight),
                onClick = { view, linkText -> openChildrenPrivacy(this@PrivacyActivity, privacyChildrenUrl, privacyChildrenName, view, linkText) }
            )
            EditTextHelper.setLinkText(
                this,
                thirdPartyServiceListName,
                underline = true,
                foregroundColor = resources.getColor(R.color.privacy_text_highlight),
                onClick = { view, linkText -> openThirdPartyList(this@PrivacyActivity, thirdPartyServiceListUrl, thirdPartyServiceListName, view, linkText) }
            )
        }

        binding.privacyDisagree.setOnClickFastListener {
            // Disagreeing runs initCoreSafely but neither navigates nor finishes, so the consent
            // screen stays up.
            AppCore.instance.initCoreSafely()
        }
        binding.privacyAgree.setOnClickFastListener {
            // The flag guards onPrivacyAgree so the post-consent setup runs once, even if agree is
            // pressed again on a later visit to this screen.
            if (!FeatureFlags2.isPrivacyAgreed()) {
                FeatureFlags2.markPrivacyAgreed()
                AppCore.instance.onPrivacyAgree()
            }
            if (ServiceLocator.get(AccountProvider::class.java).isLoggedIn()) {
                navigateToMain()
            } else {
                navigateToLogin()
            }
        }


    }

    /**
     * Starts the main screen without animation and finishes this one; overridePendingTransition(0,
     * 0) after finish also drops the exit animation.
     */
    private fun navigateToMain() {
        val targetIntent = Intent(this@PrivacyActivity, MainActivity::class.java)
        targetIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        startActivity(targetIntent)
        finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Login is opened by its ARouter path rather than a class reference, with the same
     * no-animation handling as navigateToMain.
     */
    private fun navigateToLogin() {
        Router.getInstance()
            .build("/account/LoginActivity")
            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            .navigation(this)
        finish()
        overridePendingTransition(0, 0)
    }

    /**
     * The four helpers behave the same way: each opens url in a web page titled text and ignores
     * the view and clicked link text.
     */
    companion object {
        private fun openPrivacyPolicy(activity: PrivacyActivity, url: String?, text: String, view: View?, privacyName: String?) {
            ServiceLocator.get(CGServiceRouterProvider::class.java).openWebPage(activity, url, text)
        }

        private fun openUserAgreement(activity: PrivacyActivity, url: String?, text: String, view: View?, privacyName: String?) {
            ServiceLocator.get(CGServiceRouterProvider::class.java).openWebPage(activity, url, text)
        }

        private fun openChildrenPrivacy(activity: PrivacyActivity, url: String?, text: String, view: View?, privacyName: String?) {
            ServiceLocator.get(CGServiceRouterProvider::class.java).openWebPage(activity, url, text)
        }

        private fun openThirdPartyList(activity: PrivacyActivity, url: String?, text: String, view: View?, privacyName: String?) {
            ServiceLocator.get(CGServiceRouterProvider::class.java).openWebPage(activity, url, text)
        }
    }


}
