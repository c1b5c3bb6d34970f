/*
 * Runs a three-step device transfer: a grant page for the chosen devices and target phone, a
 * verification page that collects a captcha, and a result page. Each step is a fragment added on
 * top of the container and pushed onto the back stack, and the title bar changes to match.
 * onCreate reads the device list and target phone from the intent, and every step uses them.
 * doTransfer first sends the captcha to create a token for the current account's phone, and calls
 * the transfer API only if that succeeds. Outcome events are posted on the default EventBus.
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
import com.zy16163.cloudphone.core.DeviceInfoProvider
import com.zy16163.cloudphone.core.DeviceTransferFailEvent
import com.zy16163.cloudphone.common.DeviceTransferGrantBinding
import com.zy16163.cloudphone.core.DeviceTransferSuccessEvent
import com.zy16163.cloudphone.core.DialogHelper
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ViewIds
import com.zy16163.cloudphone.core.getData
import com.zy16163.cloudphone.core.getDisplayMessage
import com.zy16163.cloudphone.core.getErrorMessage
import com.zy16163.cloudphone.core.isSuccess
import com.zy16163.cloudphone.core.isTransferFailed
import com.zy16163.cloudphone.core.markHandled
import com.zy16163.cloudphone.api.device.data.TransferResultInfo
import com.zy16163.cloudphone.plugin.device.fragment.DeviceTransferGrantFragment
import com.zy16163.cloudphone.plugin.device.fragment.DeviceTransferSuccessFragment
import com.zy16163.cloudphone.plugin.device.fragment.DeviceTransferVerifyFragment
import com.zy16163.cloudphone.core.data
import com.zy16163.cloudphone.core.getMessage
import com.zy16163.cloudphone.core.markSuccess
import com.zy16163.cloudphone.core.reportFailure

/**
 * 设备转移授权页面
 */
@Route(path = "/device/DeviceTransferGrantActivity")
class DeviceTransferGrantActivity : BaseActivity() {
    private lateinit var mViewBinding: DeviceTransferGrantBinding
    /**
     * Device ids to transfer, read from the intent. When this is null or empty, no page is ever
     * added.
     */
    private var deviceInfoList: List<String>? = null
    private var transferPhone: String? = null

    /**
     * 转库授权
     */
    private fun toGrantPage() {
        val grantFragment = DeviceTransferGrantFragment.newTransferInstance(deviceInfoList, transferPhone)
        // Confirming on the grant page opens verification, and the grant fragment stays underneath
        // on the back stack.
        grantFragment.callback = {
            // 验证信息
            toVerifyPage()
        }
        supportFragmentManager.beginTransaction()
            .add(ViewIds.fragmentContainer, grantFragment, DeviceTransferGrantFragment::class.java.simpleName)
            .addToBackStack(grantFragment.tag)
            .commit()
        getTitleBar()?.title = "云手机授权"
    }

    /**
     * 验证信息
     */
    private fun toVerifyPage() {
        val verifyFragment = DeviceTransferVerifyFragment.createTransfer()
        // The entered code goes straight into doTransfer after an analytics action is recorded.
        verifyFragment.onCodeConfirm = {
            ServiceLocator.get(Analytics3::class.java).trackAction("device_transfer_double_confirm")
            doTransfer(it)
        }
        supportFragmentManager.beginTransaction()
            .add(
                ViewIds.fragmentContainer, verifyFragment,
                DeviceTransferVerifyFragment::class.java.simpleName
            )
            .addToBackStack(verifyFragment.tag)
            .commit()
        getTitleBar()?.title = "安全验证"
    }

    /**
     * 校验验证码后转移设备
     */
    private fun doTransfer(captcha: String) {
        // These guards repeat onCreate's checks and also reject a blank captcha. Each one returns
        // before the loading dialog exists, so there is nothing to dismiss.
        if (transferPhone.isNullOrBlank()) {
            return
        }
        if (deviceInfoList.isNullOrEmpty()) {
            return
        }
        if (captcha.isBlank()) {
            return
        }
        // The dialog cannot be dismissed with back, so the user stays put while requests run. Each
        // exit path below dismisses it.
        val progressDialog = DialogHelper.showLoading(this, canBack = false).also { it.show() }

        ServiceLocator.get(Analytics3::class.java).trackDeviceInfo()

        // The block belongs to the activity's lifecycle scope, so it is cancelled if the activity
        // is destroyed mid-request.
        lifecycleScope.launchWhenCreated {
            // The captcha is checked first by creating a token for the logged-in user's own phone
            // with country code 86.
            val loginRsp = ServiceLocator.get(AccountApi::class.java).createToken(
                mapOf(
                    "auth_method" to "phone-captcha",
                    "ctcode" to "86",
                    "phone" to ServiceLocator.get(AccountProvider::class.java).getPhone(),
                    "captcha" to captcha,
                    "device_info" to DeviceInfoProvider.getDeviceInfo(),
                    "negotiate_manually" to true,
                )
            )
            // Failure and ErrorResult end the same way: report or mark handled, dismiss the
            // dialog, toast the message and stop before any transfer request.
            if (loginRsp is ApiResult.Failure) {
                loginRsp.reportFailure()
                val msg = loginRsp.getMessage()
                progressDialog.dismiss()
                ToastUtils.showToastText(msg)
                return@launchWhenCreated
            }
            if (loginRsp is ApiResult.ErrorResult) {
                loginRsp.markHandled()
                val msg = loginRsp.getDisplayMessage()
                progressDialog.dismiss()
                ToastUtils.showToastText(msg)
                return@launchWhenCreated
            }
            (loginRsp as ApiResult.Success).markSuccess()

            // The non-null assertions hold because the guards above returned on null values.
            val dataMap = mapOf(
                "to_phone" to transferPhone!!,
                "device_ids" to deviceInfoList!!,
                "captcha" to captcha
            )
            // The same captcha is sent again with the transfer request.
            val response = ServiceLocator.get(DeviceApi::class.java).transferDevices(dataMap)
            progressDialog.dismiss()
            if (!response.isSuccess()) {
                // The fail event is posted only when isTransferFailed holds. Other errors only
                // show a toast.
                if (response.isTransferFailed()) {
                    EventBus.getDefault().post(DeviceTransferFailEvent())
                }
                ToastUtils.showToastText(response.getErrorMessage())
            } else {
                // A success with null data shows nothing new, and the user stays on the verify
                // page with the dialog gone.
                response.data?.let {
                    toSuccessPage(it)
                }
            }
        }
    }

    /**
     * 转移成功
     */
    private fun toSuccessPage(transferResultInfo: TransferResultInfo) {
        val successFragment = DeviceTransferSuccessFragment.newTransferInstance(transferResultInfo)
        // Posts the success event and then closes the page. The isFinishing check avoids a second
        // finish when the callback runs again, for example from back.
        successFragment.callback = {
            // 通知转移成功
            EventBus.getDefault().post(DeviceTransferSuccessEvent())
            // 关闭授权页面
            if (!isFinishing) {
                finish()
            }
        }
        supportFragmentManager.beginTransaction()
            .add(ViewIds.fragmentContainer, successFragment, DeviceTransferSuccessFragment::class.java.simpleName)
            .addToBackStack(successFragment.tag)
            .commit()
        getTitleBar()?.title = "云手机转移"
        // The navigation button is hidden, so leaving goes through the page's button or back, and
        // both use this callback.
        getTitleBar()?.setNavigationVisible(false)
    }

    override fun onBackPressed() {
        // On the success page back leaves the way its button does, never back to the verify page.
        val successPage = supportFragmentManager.findFragmentByTag(DeviceTransferSuccessFragment::class.java.simpleName) as? DeviceTransferSuccessFragment
        if (successPage != null) {
            // Falls back to a plain finish when no callback has been set on the fragment.
            successPage.callback?.invoke() ?: finish()
            return
        }
        // With more than one entry, back pops to the previous step. With only the grant page left,
        // the activity closes instead of popping to an empty container.
        if (supportFragmentManager.backStackEntryCount > 1) {
            super.onBackPressed()
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = DeviceTransferGrantBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)

        // A safe cast, so an extra of another type gives null rather than a crash.
        deviceInfoList = intent?.getSerializableExtra("DEVICE_INFO_LIST")
                as? List<String>
        transferPhone = intent?.getStringExtra("DEVICE_TRANSFER_PHONE")

        // If either extra is missing, the activity stays open with an empty container. Back then
        // finishes it, because the back stack is empty.
        if (deviceInfoList.isNullOrEmpty() || transferPhone.isNullOrBlank()) {
            return
        }
        toGrantPage()
    }
}
