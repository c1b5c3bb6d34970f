/*
 * Shows the app's About page: the version line, links to the privacy, user agreement, children's
 * privacy and third-party service pages, and, when remote config has a value, a tappable line that
 * copies it to the clipboard. Everything is wired once in onCreate: the page names and URLs are
 * read up front, and the click lambdas capture those values. Each link click asks the router
 * provider from ServiceLocator to open the captured URL with its title. Tapping the logo with the
 * multi-click count of 4 opens ApkInfoDialog.
 */
package com.zy16163.cloudphone.plugin.mine.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.View
import com.zy16163.cloudphone.core.ActivityAboutUsBinding
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.CGServiceRouterProvider
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.core.RemoteConfig
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.Strings
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.core.setOnMultiClickListener
import com.zy16163.cloudphone.network.CGService
import com.zy16163.cloudphone.plugin.mine.dialog.ApkInfoDialog

// 关于、隐私协议、版本互动
class AboutUsActivity : BaseActivity() {
    /**
     * Set in onCreate before any view is touched, so every later reference relies on inflate
     * having run first.
     */
    private lateinit var binding: ActivityAboutUsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAboutUsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        getTitleBar()?.title = Strings.about_us_title.getStringRes()

        val privacyName = getString(Strings.common_user_privacy_name)
        // The URLs are read once here and captured by the click lambdas, so a click opens the URL
        // CGService held when the page was created.
        val privacyUrl = CGService.instance.policyUrl
        val agreementName = getString(Strings.common_user_protocol_name)
        val agreementUrl = CGService.instance.agreementUrl
        val childrenPrivacyName = getString(Strings.common_user_privacy_children_name)
        val childrenPrivacyUrl = CGService.instance.policyAttachmentUrl
        val thirdListName = getString(Strings.common_third_party_service_list_name)
        val thirdListUrl = CGService.instance.sdkServerUrl
        // The version name comes from the app component and is placed into a formatted string, so
        // the wording lives in the string resource.
        binding.versionText.text =
            Strings.about_us_version.getStringFormatted(MainThreadDispatcher.getAppComponent().versionName())
        // The remote value is nullable. When it is null, the let block is skipped, so the
        // container keeps its layout visibility and gets no click listener.
        ServiceLocator.get(RemoteConfig::class.java)
            .getString(RemoteConfig.GROUP_ABOUT, "qq")?.let { qq ->
                binding.socialGroupTextContainer.visibility = View.VISIBLE
                binding.socialGroupText.text = Strings.social_group_text.getStringFormatted(qq)
                binding.socialGroupTextContainer.setOnClickFastListener {
                    try {
                        val clipBoardManager =
                            getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                        // The copied text is the raw remote value, not the formatted line shown on
                        // screen.
                        val clipData = ClipData.newPlainText("", qq)
                        clipBoardManager.setPrimaryClip(clipData)
                        ToastUtils.showToast(Strings.copy_success)
                    } catch (ex: Exception) {
                        Logger2.error(TAG, ex, "clipboard copy fail")
                    }
                }
            }
        // The logo listener is registered with a count of 4, so ordinary taps do not open the
        // dialog.
        binding.appLogo.setOnMultiClickListener(4) {
            showApkInfoDialog(this, it)
        }
        binding.privacyText.setOnClickFastListener {
            ServiceLocator.get(CGServiceRouterProvider::class.java)
                .openWebPage(this, privacyUrl, privacyName)
        }
        binding.userAgreementText.setOnClickFastListener {
            ServiceLocator.get(CGServiceRouterProvider::class.java)
                .openWebPage(this, agreementUrl, agreementName)
        }
        binding.childrenPrivacyText.setOnClickFastListener {
            ServiceLocator.get(CGServiceRouterProvider::class.java)
                .openWebPage(this, childrenPrivacyUrl, childrenPrivacyName)
        }
        binding.thirdPartyServiceText.setOnClickFastListener {
            ServiceLocator.get(CGServiceRouterProvider::class.java)
                .openWebPage(this, thirdListUrl, thirdListName)
        }
    }

    /**
     * Only the activity is passed to the dialog, and the clicked view plays no part in it.
     */
    private fun showApkInfoDialog(context: AboutUsActivity, view: View) {
        ApkInfoDialog(context).show()
    }

    companion object {
        private const val TAG = "AboutUsActivity"
    }
}
