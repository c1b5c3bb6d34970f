/*
 * Changes the given device for a new one. It reads a DeviceInfo from the intent and shows its name
 * and remaining change count. The confirm button is enabled only while that count is nonzero.
 * Confirming sends a change request with the keep-data choice behind a loading dialog that cannot
 * be closed with back. Success returns to the main screen; either failure type is logged and shown
 * as a toast. The rules text below comes from remote config and is rendered as HTML.
 */
package com.zy16163.cloudphone.plugin.device.activity

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import android.os.Bundle
import androidx.core.text.HtmlCompat
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.api.network.SuccessMsg
import com.zy16163.cloudphone.core.ActivityDeviceChangeBinding
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.DialogHelper
import com.zy16163.cloudphone.core.HtmlImageGetter
import com.zy16163.cloudphone.core.HtmlTagHandler
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.RemoteConfig
import com.alibaba.android.arouter.launcher.ARouter as Router
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.intOrZero
import com.zy16163.cloudphone.core.orEmptyString
import com.zy16163.cloudphone.core.setOnClickFastListener

@Route(path = "/device/DeviceChangeActivity")
class DeviceChangeActivity : BaseActivity() {
    private lateinit var viewBinding: ActivityDeviceChangeBinding
    private val TAG = "DeviceChangeActivity"

    /**
     * Reads the "rule" entry of the device-change config group; a null value becomes an empty
     * string before HTML parsing.
     */
    private fun updateChangeHint() {
        val content = ServiceLocator.get(RemoteConfig::class.java)
            .getString(RemoteConfig.GROUP_DEVICE_CHANGE, "rule")
            .orEmptyString()
        // Legacy HTML mode, with an image getter bound to the same text view so inline images load
        // into it.
        viewBinding.changeHintContent.text = HtmlCompat.fromHtml(
            content,
            HtmlCompat.FROM_HTML_MODE_LEGACY,
            HtmlImageGetter(viewBinding.changeHintContent),
            HtmlTagHandler()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivityDeviceChangeBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        getTitleBar()?.setTitle("更换设备")
        // The safe cast means a missing extra or an object of another type both close the screen.
        val deviceInfo = intent.getSerializableExtra("DEVICE_INFO") as? DeviceInfo
        if (deviceInfo == null) {
            finish()
            return
        }
        viewBinding.deviceName.text = deviceInfo.name
        viewBinding.remainCount.text = "${deviceInfo.deviceChangeRemainCnt}次"
        // intOrZero maps a missing count to 0, so the button is disabled; for example, a count of
        // 3 enables it and 0 disables it.
        viewBinding.confirmBtn.isEnabled = deviceInfo.deviceChangeRemainCnt.intOrZero() != 0
        viewBinding.confirmBtn.setOnClickFastListener {
            // The keep-data checkbox is read at click time, so the last state the user chose is
            // the one that is sent.
            val keepData = viewBinding.keepData.isChecked
            // canBack = false blocks dismissing with back, so each result branch below has to
            // dismiss the dialog itself.
            val dialog = DialogHelper.showLoading(this, canBack = false)
            dialog.show()
            this.lifecycleScope.launch {
                // device_ids is always a one-element list; a null device id is sent as an empty
                // string.
                val apiResult = ServiceLocator.get(DeviceApi::class.java)
                    .changeDevice(
                        mapOf(
                            "device_ids" to listOf(deviceInfo.id.orEmptyString()),
                            "keep_data" to keepData
                        )
                    )
                when (apiResult) {
                    is ApiResult.Failure -> {
                        Logger2.error(TAG, "change failed, ${apiResult.code}, ${apiResult.message}")
                        ToastUtils.showToastText(apiResult.message)
                        dialog.dismiss()
                    }

                    is ApiResult.ErrorResult -> {
                        val code = ApiErrorHelper.check(apiResult)
                        val message = ApiErrorHelper.message(apiResult)
                        Logger2.error(TAG, "change failed, $code, $message")
                        ToastUtils.showToastText(message)
                        dialog.dismiss()
                    }

                    is ApiResult.Success -> {
                        // A server message of exactly "ok" is replaced by the fixed success text;
                        // any other message is shown as it is.
                        val message = if (apiResult.data.msg == "ok") {
                            "更换成功"
                        } else {
                            apiResult.data.msg
                        }
                        ToastUtils.showToastText(message)
                        // Navigation to the main screen is issued before the dialog is dismissed.
                        Router.getInstance().build("/main/MainActivity").navigation(this@DeviceChangeActivity)
                        dialog.dismiss()
                    }
                }
            }
        }
        updateChangeHint()
    }
}
