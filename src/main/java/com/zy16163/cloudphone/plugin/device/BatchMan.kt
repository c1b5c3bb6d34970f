/*
 * Runs reboot, restore and IP-proxy operations on cloud devices through DeviceApi, each started
 * from the given activity's lifecycleScope. Reboot, restore and the proxy switches wait for a
 * confirmation dialog before the request. Changing the IP can skip its dialog through a saved
 * preference. Reboot and restore report results as toasts and EventBus events. The proxy methods
 * hand the error code and message, or the returned mainDeviceIpAgent, to the caller's callbacks.
 * The only shared state is lastOpTime, a cooldown timestamp that multi-device reboot and restore
 * both read and set.
 */
package com.zy16163.cloudphone.plugin.device

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import android.os.SystemClock
import android.view.View
import android.widget.FrameLayout
import com.zy16163.cloudphone.api.device.data.MainDeviceIpAgentResponse
import com.zy16163.cloudphone.commonui.dialog.BaseDialog
import com.zy16163.cloudphone.commonui.view.SwitchImageView
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.CustomDialog
import com.zy16163.cloudphone.core.DevicesRebootEvent
import com.zy16163.cloudphone.core.DevicesRestoreEvent
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.DialogHelper
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.ItemLayoutIds
import com.zy16163.cloudphone.core.RemoteConfig
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SharedPrefs
import com.zy16163.cloudphone.core.StringRes3
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.ViewIds
import com.zy16163.cloudphone.core.errorCode
import com.zy16163.cloudphone.core.errorMessage
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.setOnClickFastListener
import kotlinx.coroutines.delay

object BatchMan {

    /**
     * SystemClock.elapsedRealtime() of the last successful multi-device reboot or restore. It
     * starts at 0, so the first batch passes once the device has been up longer than the cooldown.
     */
    private var lastOpTime: Long = 0
    
    /**
     * Cooldown length in seconds from the batch-operation remote config group, defaulting to 10;
     * checkCooldown turns it into milliseconds.
     */
    private fun getLimitTime(): Int {
        val cfg = ServiceLocator.getService(RemoteConfig::class.java)
        return cfg.getInt(RemoteConfig.GROUP_BATCH_OPERATION, "limit_time", 10)
    }
    
    /**
     * Returns true when a batch may run, otherwise toasts the wait time and returns false. Example
     * with limit 10 and lastOpTime 50000: at 58000 the gap is 8000 <= 10000, so it is blocked. At
     * 60000 the gap equals 10000 and is still blocked; 60001 passes. Reboot and restore share the
     * timestamp, so a batch restore right after a batch reboot is blocked too.
     */
    private fun checkCooldown(): Boolean {
        val current = SystemClock.elapsedRealtime()
        val t = getLimitTime()
        val cd = t * 1000L
        return if (current - lastOpTime <= cd) {
            ToastUtils.showToastText(StringRes3.COOLDOWN_WAIT.getStringFormatted(t))
            false
        } else {
            true
        }
    }

    @JvmStatic
    fun goReboot(ac: BaseActivity, deviceIds: List<String>, doneReboot: Runnable?) {
        // Only lists of two or more ids go through the cooldown; single-device calls neither check
        // nor set it.
        val isBatchReboot = deviceIds.size > 1
        if (isBatchReboot && !checkCooldown()) return
        // The request is launched only from the dialog's confirm action. It runs in the activity's
        // lifecycleScope, so it is cancelled if the activity is destroyed.
        DialogHelper.showMessage(ac, StringRes3.REBOOT_TIP.getStringRes()) {
            ac.lifecycleScope.launch {
                val reqBody = mapOf("device_ids" to deviceIds)
                val result = ServiceLocator.getService(DeviceApi::class.java).rebootDevices(reqBody)
                when (result) {
                    is ApiResult.Failure -> ToastUtils.showToastText(result.message)
                    is ApiResult.ErrorResult -> ToastUtils.showToastText(result.errorMessage())
                    is ApiResult.Success -> {
                        result.data
                        // The cooldown starts only after a successful batch, so a failed batch can
                        // be retried at once.
                        if (isBatchReboot) lastOpTime = SystemClock.elapsedRealtime()
                        ToastUtils.showToast(StringRes3.REBOOT_SUCCESS)
                        // Subscribers receive the full id list before the caller's callback runs.
                        EventBus.getDefault().post(DevicesRebootEvent(deviceIds))
                        doneReboot?.run()
                    }
                }
            }
        }.show()
    }

    /**
     * Same flow as goReboot but calls restoreDevices; success is invoked only on a Success result.
     */
    fun goRestore(ac: BaseActivity, deviceIds: List<String>, success: (() -> Unit)?) {
        val isBatchRestore = deviceIds.size > 1
        if (isBatchRestore && !checkCooldown()) return
        DialogHelper.showMessage(ac, StringRes3.RESTORE_TIP.getStringRes()) {
            ac.lifecycleScope.launch {
                val reqBody = mapOf("device_ids" to deviceIds)
                val result = ServiceLocator.getService(DeviceApi::class.java).restoreDevices(reqBody)
                when (result) {
                    is ApiResult.Failure -> ToastUtils.showToastText(result.message)
                    is ApiResult.ErrorResult -> ToastUtils.showToastText(result.errorMessage())
                    is ApiResult.Success -> {
                        result.data
                        if (isBatchRestore) lastOpTime = SystemClock.elapsedRealtime()
                        ToastUtils.showToast(StringRes3.RESTORE_SUCCESS)
                        EventBus.getDefault().post(DevicesRestoreEvent(deviceIds))
                        success?.invoke()
                    }
                }
            }
        }.show()
    }

    /**
     * Confirm sends a "switch_off" ipAgentOp request. Failure and ErrorResult are passed to fail
     * as code and message instead of a toast, and success gets the nullable mainDeviceIpAgent.
     * onOffChanged is the dialog's second handler, listed alongside the cancel text, and it does
     * not run on confirm.
     */
    fun switchOffIpProxy(ac: BaseActivity, mainDeviceId: String, deviceIds: List<String>? = null, success: ((MainDeviceIpAgentResponse?) -> Unit)? = null, fail: ((Int, String) -> Unit)? = null, onOffChanged: (() -> Unit)? = null) {
        DialogHelper.showConfirmWithCancel(
            ac,
            StringRes3.SWITCH_OFF_TITLE.getStringRes(),
            StringRes3.SWITCH_OFF_MESSAGE.getStringRes(),
            StringRes3.SWITCH_OFF_CONFIRM.getStringRes(),
            StringRes3.CANCEL.getStringRes(),
            { _ ->
                ac.lifecycleScope.launch {
                    val reqBody = mutableMapOf<String, Any>("main_device_id" to mainDeviceId)
                    // With deviceIds null the "device_ids" key is left out of the body entirely,
                    // not sent empty.
                    if (deviceIds != null) reqBody["device_ids"] = deviceIds
                    val result = ServiceLocator.getService(DeviceApi::class.java).ipAgentOp("switch_off", reqBody)
                    when (result) {
                        is ApiResult.Failure -> fail?.invoke(result.code, result.message)
                        is ApiResult.ErrorResult -> fail?.invoke(result.errorCode(), result.errorMessage())
                        is ApiResult.Success -> {
                            val d = result.data
                            success?.invoke(d.mainDeviceIpAgent)
                        }
                    }
                }
            },
            { _: View? -> onOffChanged?.invoke() }
        ).show()
    }

    /**
     * Mirror of switchOffIpProxy that sends "switch_on" with the same body and callback rules.
     */
    fun switchOnIpProxy(ac: BaseActivity, mainDeviceId: String, deviceIds: List<String>? = null, success: ((MainDeviceIpAgentResponse?) -> Unit)? = null, fail: ((Int, String) -> Unit)? = null, onOffChanged: (() -> Unit)? = null) {
        DialogHelper.showConfirmWithCancel(
            ac,
            StringRes3.SWITCH_ON_TITLE.getStringRes(),
            StringRes3.SWITCH_ON_MESSAGE.getStringRes(),
            StringRes3.SWITCH_ON_CONFIRM.getStringRes(),
            StringRes3.CANCEL.getStringRes(),
            { _ ->
                ac.lifecycleScope.launch {
                    val reqBody = mutableMapOf<String, Any>("main_device_id" to mainDeviceId)
                    if (deviceIds != null) reqBody["device_ids"] = deviceIds
                    val result = ServiceLocator.getService(DeviceApi::class.java).ipAgentOp("switch_on", reqBody)
                    when (result) {
                        is ApiResult.Failure -> fail?.invoke(result.code, result.message)
                        is ApiResult.ErrorResult -> fail?.invoke(result.errorCode(), result.errorMessage())
                        is ApiResult.Success -> {
                            val d = result.data
                            success?.invoke(d.mainDeviceIpAgent)
                        }
                    }
                }
            },
            { _: View? -> onOffChanged?.invoke() }
        ).show()
    }

    /**
     * If the "change_ip_skip_confirm" flag in "device_setting" is set, the request runs at once
     * with a loading dialog. Otherwise a custom dialog asks first, and its confirm path runs the
     * request without the loading dialog.
     */
    fun changeIpProxy(ac: BaseActivity, mainDeviceId: String, deviceIds: List<String>? = null, success: ((MainDeviceIpAgentResponse?) -> Unit)? = null, fail: ((Int, String) -> Unit)? = null) {
        val sp = SharedPrefs.getInstance("device_setting")
        val skip = sp.getBoolean("change_ip_skip_confirm", false)
        if (skip) {
            changeIpProxyInternal(ac, mainDeviceId, deviceIds, success, fail, true)
        } else {
            // confirmation dialog with a switch to skip it next time
            lateinit var dialog: CustomDialog
            // Full-width layout with fixed side margins; the views looked up below must exist in
            // this layout.
            val builder = CustomDialog.Builder()
                .setLayoutId(ItemLayoutIds.CHANGE_IP_DIALOG)
                .setLayoutParams(
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        // 40 dp on each side, converted to pixels for the current screen density.
                        marginStart = 40.intDpToPx()
                        marginEnd = 40.intDpToPx()
                    }
                )
                .setWindowMode(BaseDialog.WindowMode.FULL_WIDTH)
            // The dialog must exist before its switch and buttons can be wired; dialog.show() is
            // called again once the listeners are set.
            dialog = DialogHelper.showDialog(ac, builder)
            dialog.findViewById<SwitchImageView>(ViewIds.SKIP_CONFIRM_SWITCH)
                .setOnSwitchChangeListener(object : SwitchImageView.OnSwitchChangeListener {
                    override fun onSwitchChanged(view: View, oldState: Boolean, newState: Boolean) {
                        // The flag is written on every toggle, even if the user then cancels, so
                        // it applies to the next call either way.
                        sp.putBoolean("change_ip_skip_confirm", newState)
                    }
                })
            dialog.findViewById<View>(ViewIds.CANCEL_BUTTON).setOnClickFastListener { dialog.dismiss() }
            dialog.findViewById<View>(ViewIds.CONFIRM_BUTTON).setOnClickFastListener {
                dialog.dismiss()
                // Dismisses first, then requests with needProgress false, so no loading dialog
                // appears on this path.
                changeIpProxyInternal(ac, mainDeviceId, deviceIds, success, fail, false)
            }
            dialog.show()
        }
    }

    /**
     * Sends a "change_ip" ipAgentOp request in the activity's lifecycleScope. When needProgress is
     * true a loading dialog is shown first. Each result branch dismisses that dialog before
     * calling fail or success.
     */
    private fun changeIpProxyInternal(ac: BaseActivity, mainDeviceId: String, deviceIds: List<String>?, success: ((MainDeviceIpAgentResponse?) -> Unit)?, fail: ((Int, String) -> Unit)?, needProgress: Boolean) {
        ac.lifecycleScope.launch {
            val dialog = if (needProgress) DialogHelper.showLoading(ac) else null
            dialog?.show()
            // Fixed 300 ms pause after the loading dialog is shown and before the request is sent.
            delay(300)
            val reqBody = mutableMapOf<String, Any>("main_device_id" to mainDeviceId)
            if (deviceIds != null) reqBody["device_ids"] = deviceIds
            val result = ServiceLocator.getService(DeviceApi::class.java).ipAgentOp("change_ip", reqBody)
            when (result) {
                is ApiResult.Failure -> { dialog?.dismiss(); fail?.invoke(result.code, result.message) }
                is ApiResult.ErrorResult -> { dialog?.dismiss(); fail?.invoke(result.errorCode(), result.errorMessage()) }
                is ApiResult.Success -> { dialog?.dismiss(); success?.invoke(result.data.mainDeviceIpAgent) }
            }
        }
    }

    /**
     * Wraps one id in a list, so a single reboot never triggers or checks the batch cooldown.
     */
    @JvmStatic
    fun confirmRebootDevice(ac: BaseActivity, deviceId: String, cb: Runnable?) = goReboot(ac, listOf(deviceId), cb)
    /**
     * onOffChanged is passed as goRestore's success callback, so it runs only after a successful
     * restore.
     */
    fun confirmRestoreDevice(ac: BaseActivity, deviceId: String, onOffChanged: (() -> Unit)?) = goRestore(ac, listOf(deviceId), onOffChanged)
}
