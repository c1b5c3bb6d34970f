/*
 * Lets the user rename a device passed in the intent and saves the new name as the device remark
 * through DeviceApi. The name field starts with the current name. A text watcher copies every edit
 * into a shared reference, which the save button later reads, and shows a character counter. Focus
 * changes show or hide the soft keyboard, and focus is requested shortly after creation. On a
 * successful save a toast is shown and the screen closes; failures and error results only show a
 * toast.
 */
package com.zy16163.cloudphone.plugin.device.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.core.ActivityUpdateNameBinding
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.KeyboardUtils
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.StringRes3
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.core.intOrZero
import com.zy16163.cloudphone.core.setOnClickFastListener
import kotlin.jvm.internal.Ref
import com.zy16163.cloudphone.core.handleFailure
import com.zy16163.cloudphone.core.handleSuccess

@Route(path = "/device/DeviceUpdateNameActivity")
class DeviceUpdateNameActivity : BaseActivity() {

    /**
     * Inner so it can reach mViewBinding; each edit stores the full text in the shared reference
     * and updates the counter, for example "abc" shows "3/20".
     */
    private inner class NameCounterWatcher(
        private val currentDeviceName: Ref.ObjectRef<String>,
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // do nothing
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // do nothing
        }

        override fun afterTextChanged(editable: Editable?) {
            // A null editable is stored as an empty string, so the reference never holds null.
            val name = editable?.toString() ?: ""
            currentDeviceName.element = name

            // 更新计数 UI
            mViewBinding.deviceUpdateNameCount.text = "${name.length}/20"

        }
    }

    private lateinit var mViewBinding: ActivityUpdateNameBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = ActivityUpdateNameBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        supportActionBar?.title = StringRes3.updateNameTitle.getStringRes()

        @Suppress("DEPRECATION")
        val deviceInfo = intent?.getSerializableExtra("DEVICE_INFO") as? DeviceInfo
        // The later device_id value uses id!!, which relies on this check having rejected a null
        // or blank id.
        if (deviceInfo == null || deviceInfo.id.isNullOrBlank()) { // 缺少设备信息，直接关
            finish()
            return
        }
        // 设置默认名称字符
        val currentDeviceName = Ref.ObjectRef<String>().apply { element = "" }

        // The watcher is added before setText, so the initial name also fills the reference and
        // the counter; the cursor is then placed at the end, at position 0 when the text is null.
        with(mViewBinding.deviceUpdateNameEdit) {
            // 设置焦点监听器
            setOnFocusChangeListener { v, hasFocus ->
                setViewVisible(v, hasFocus)
            }
            // Focus is requested after a 300 ms delay, and the focus listener then opens the
            // keyboard.
            postDelayed({
                requestFocus()
            }, 300)

            // 设置文本监听
            addTextChangedListener(NameCounterWatcher(currentDeviceName))

            // 默认名称
            setText(deviceInfo.name)

            setSelection(text?.length.intOrZero())
        }
        mViewBinding.deviceUpdateNameBtn.setOnClickFastListener {
            // The request runs only while the activity is at least resumed and is suspended
            // otherwise.
            lifecycleScope.launchWhenResumed {
                val deviceApi = ServiceLocator[DeviceApi::class.java]
                // The remark is whatever the watcher last stored and may be empty.
                when (val apiResult = deviceApi.updateDeviceRemark(
                    mapOf(
                        "device_id" to deviceInfo.id!!,
                        "remark" to currentDeviceName.element
                    )
                )) {
                    is ApiResult.Failure -> {
                        // A failure is handled first, then its message is shown.
                        apiResult.handleFailure()
                        ToastUtils.showToastText(apiResult.message)
                    }

                    is ApiResult.ErrorResult -> {
                        // An error result is logged, and the message shown comes from
                        // ApiErrorHelper.
                        ApiErrorHelper.logError(apiResult)
                        ToastUtils.showToastText(
                            ApiErrorHelper.getMessage(apiResult)
                        )
                    }

                    is ApiResult.Success<*> -> {
                        // Only this branch closes the screen; the other two leave the user on the
                        // page to try again.
                        apiResult.handleSuccess()
                        ToastUtils.showToast(StringRes3.updateNameSuccess)
                        finish()
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Shows the keyboard for the view when it gains focus and hides it when it loses focus.
         */
        private fun setViewVisible(
            v: View,
            hasFocus: Boolean,
        ) {
            if (hasFocus) KeyboardUtils.showSoftInput2(v)
            else KeyboardUtils.hideSoftInput(v)
        }
    }


}
