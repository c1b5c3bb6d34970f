/*
 * Runs a three-step flow for granting other users access to devices: a grant page showing the
 * device ids and target phone from the intent, a verify page that collects a captcha, and a
 * success page. Each step is a fragment added on top of the last in one container and pushed on
 * the back stack, so back undoes one step at a time. The captcha first logs in through
 * createToken, and only then is createAuthorize called with the stored devices, phone and hours.
 */
package com.zy16163.cloudphone.plugin.device.activity

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.core.AccountApi
import com.zy16163.cloudphone.core.AccountProvider
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.DeviceAuthorizeGrantBinding
import com.zy16163.cloudphone.core.DeviceInfoProvider
import com.zy16163.cloudphone.core.DeviceTransferFailEvent
import com.zy16163.cloudphone.core.DeviceTransferSuccessEvent
import com.zy16163.cloudphone.core.DialogHelper
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.TitleBar
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.ViewIds
import com.zy16163.cloudphone.core.data
import com.zy16163.cloudphone.core.isAuthFailure
import com.zy16163.cloudphone.core.isSuccess
import com.zy16163.cloudphone.core.logError
import com.zy16163.cloudphone.core.message
import com.zy16163.cloudphone.core.showMsg
import com.zy16163.cloudphone.api.device.data.CreateAuthorizeSuccess
import com.zy16163.cloudphone.plugin.device.fragment.DeviceTransferGrantFragment
import com.zy16163.cloudphone.plugin.device.fragment.DeviceTransferSuccessFragment
import com.zy16163.cloudphone.plugin.device.fragment.DeviceTransferVerifyFragment
import com.zy16163.cloudphone.core.errorMessage
import com.zy16163.cloudphone.core.ensureError
import com.zy16163.cloudphone.core.logSuccess

@Route(path = "/device/DeviceAuthorizeGrantActivity")
class DeviceAuthorizeGrantActivity : BaseActivity() {

    private lateinit var mViewBinding: DeviceAuthorizeGrantBinding

    private var deviceInfoList: List<String>? = null

    private var phone: String? = null

    /**
     * Stays 1 when the intent has no DEVICE_AUTHORIZE_HOURS extra.
     */
    private var authorizeHours = 1

    /**
     * Called from the verify page with the entered captcha; shows a loading dialog that back
     * cannot close, then runs login and authorize in sequence on the lifecycle scope.
     */
    private fun doAuthorize(captcha: String) {
        // These checks return silently, with no dialog or toast, and they also make the later
        // phone!! and deviceInfoList!! hold, since both fields are only written in onCreate.
        if (phone.isNullOrBlank()) {
            return
        }
        if (deviceInfoList.isNullOrEmpty() || captcha.isNullOrBlank()) {
            return
        }

        val progressDialog = DialogHelper.showLoading(this, canBack = false)
        progressDialog.show()
        val analytics3 = ServiceLocator.get<Analytics3>()
        analytics3.trackDeviceInfo()

        // The block waits until the activity is at least CREATED and is cancelled when it is
        // destroyed.
        lifecycleScope.launchWhenCreated {
            // Log in with the captcha first; the authorization is only created after that succeeds
            val loginResult = ServiceLocator.get<AccountApi>().createToken(
                mapOf(
                    "auth_method" to "phone-captcha",
                    "ctcode" to "86",
                    "phone" to ServiceLocator.get<AccountProvider>().getPhone(),
                    "captcha" to captcha,
                    "device_info" to DeviceInfoProvider.getDeviceInfo(),
                    "negotiate_manually" to true
                ),
            )
            // Only ApiResult.Success goes on to createAuthorize; both error kinds dismiss the
            // dialog, toast their message and end the coroutine.
            when (loginResult) {
                is ApiResult.ErrorResult -> {
                    loginResult.ensureError()
                    val loginFailMsg = loginResult.errorMessage()
                    progressDialog.dismiss()
                    ToastUtils.showToastText(loginFailMsg)
                    return@launchWhenCreated
                }

                is ApiResult.Failure -> {
                    loginResult.logError()
                    val loginFailMsg = loginResult.message
                    progressDialog.dismiss()
                    ToastUtils.showToastText(loginFailMsg)
                    return@launchWhenCreated
                }

                is ApiResult.Success -> loginResult.logSuccess()
            }

            // The login above sends the account's own phone from AccountProvider, while this
            // request sends the target phone from the intent.
            val result = ServiceLocator.get<DeviceApi>().createAuthorize(
                mapOf(
                    "phone" to phone!!,
                    "hours" to authorizeHours,
                    "device_ids" to deviceInfoList!!,
                    "captcha" to captcha
                )
            )
            progressDialog.dismiss()
            if (!result.isSuccess()) {
                // Only an auth failure posts DeviceTransferFailEvent; any failure toasts and
                // leaves the verify page open for another try.
                if (result.isAuthFailure()) {
                    EventBus.getDefault().post(DeviceTransferFailEvent())
                }
                ToastUtils.showToastText(result.showMsg())
            } else {
                // A success with null data opens no page, and the dialog is already dismissed.
                result.data()?.let {
                    toSuccessPage(it)
                }
            }
        }
    }

    /**
     * This is the first back stack entry, and onBackPressed finishes rather than pops while it is
     * the only one.
     */
    private fun toGrantPage() {
        val fragment = DeviceTransferGrantFragment.newAuthorizeInstance(
            deviceList = deviceInfoList,
            toPhoneNumber = phone
        ).apply {
            callback = {
                toVerifyPage()
            }
        }
        // Pages are added rather than replaced, so the grant page stays under the verify page and
        // reappears when that page is popped.
        supportFragmentManager.beginTransaction()
            .add(ViewIds.deviceAuthorizeGrantContainer, fragment, DeviceTransferGrantFragment::class.java.simpleName)
            .addToBackStack(fragment.tag)
            .commit()

        getTitleBar()?.setTitle("云手机授权")
    }

    private fun toSuccessPage(data: CreateAuthorizeSuccess) {
        val fragment = DeviceTransferSuccessFragment.newAuthorizeInstance(authorizeSuccess = data).apply {
            callback = {
                EventBus.getDefault().post(DeviceTransferSuccessEvent())
                if (!isFinishing) {
                    finish()
                }
            }
        }
        supportFragmentManager.beginTransaction()
            .add(ViewIds.deviceAuthorizeGrantContainer, fragment, DeviceTransferSuccessFragment::class.java.simpleName)
            .addToBackStack(fragment.tag)
            .commit()

        getTitleBar()?.setTitle("云手机授权")
        // With navigation hidden, the page's own button and the back key, which goes through the
        // same callback, are the exits.
        getTitleBar()?.setNavigationVisible(false)
    }

    private fun toVerifyPage() {
        val fragment = DeviceTransferVerifyFragment.createAuthorize().apply {
            onCodeConfirm = {
                doAuthorize(it)
            }
        }
        supportFragmentManager.beginTransaction()
            .add(ViewIds.deviceAuthorizeGrantContainer, fragment, DeviceTransferVerifyFragment::class.java.simpleName)
            .addToBackStack(fragment.tag)
            .commit()

        getTitleBar()?.setTitle("安全验证")
    }

    override fun onBackPressed() {
        // On the success page back leaves the way its button does, never back to the verify page.
        val successPage = supportFragmentManager.findFragmentByTag(DeviceTransferSuccessFragment::class.java.simpleName) as? DeviceTransferSuccessFragment
        if (successPage != null) {
            // The callback returns Unit, so finish here only runs when no callback was set.
            successPage.callback?.invoke() ?: finish()
            return
        }
        // On the verify page the count is 2, so back pops to the grant page; on the grant page it
        // is 1, and with no page shown it is 0, and both cases finish.
        if (this.supportFragmentManager.backStackEntryCount > 1) {
            super.onBackPressed()
        } else {
            this.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = DeviceAuthorizeGrantBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)

        // A missing extra or one of another type leaves the list null.
        deviceInfoList = intent?.getSerializableExtra("DEVICE_INFO_LIST") as? List<String>
        phone = intent?.getStringExtra("DEVICE_AUTHORIZE_PHONE")
        authorizeHours = intent?.getIntExtra("DEVICE_AUTHORIZE_HOURS", authorizeHours) ?: authorizeHours
        // Without both values no page is added, the container stays empty and back simply
        // finishes.
        if (!deviceInfoList.isNullOrEmpty() && !phone.isNullOrBlank()) {
            toGrantPage()
        }
    }
}
