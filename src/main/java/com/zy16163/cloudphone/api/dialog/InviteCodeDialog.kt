/*
 * Shows a dialog where the user enters an invite code for a purchase or a renewal, then reports
 * the outcome through the inviteCodeConfirm callback. Submitting by button or by keyboard action
 * records an analytics event and closes the dialog at once. A blank entry clears the cached code,
 * while a non-blank one is checked with the server in the activity's lifecycle scope.
 * InviteCodeCache holds the code between dialogs: it prefills the field, and it is set or cleared
 * before each callback call, so the callback can read the result from it.
 */
package com.zy16163.cloudphone.api.dialog

import androidx.lifecycle.lifecycleScope
import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.FragmentActivity
import com.zy16163.cloudphone.commonui.dialog.BaseDialog
import com.zy16163.cloudphone.aa.DialogInviteCodeBinding
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.aa.InviteCodeApi
import com.zy16163.cloudphone.aa.InviteCodeCache
import com.zy16163.cloudphone.aa.InviteStrings
import com.zy16163.cloudphone.core.KeyboardUtils
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.ApiErrorHelper as ApiErrorUtils
import com.zy16163.cloudphone.core.ToastUtils

/**
 * 邀请码输入弹窗
 */
class InviteCodeDialog(
    private val ac: Activity,
    private val isPay: Boolean,
    private val inviteCodeConfirm: () -> Unit,
) : BaseDialog(ac) {

    private val tag = "InviteCodeDialog"

    private lateinit var mViewBinding: DialogInviteCodeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        mViewBinding = DialogInviteCodeBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        setCornerRadii(0f, 0f, 0f, 0f)
        super.onCreate(savedInstanceState)

        window?.let { window ->
            val params = window.attributes
            // Zero removes the background dimming behind the dialog.
            params?.dimAmount = 0f
            window.attributes = params
        }

        val editText = mViewBinding.payInviteCodeInput
        editText.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                KeyboardUtils.showSoftInput2(v)
            } else {
                KeyboardUtils.hideSoftInput(v)
            }
        }
        // Requesting focus here also triggers the focus listener above, which shows the keyboard
        // as well.
        editText.postDelayed({
            editText.requestFocus()
            KeyboardUtils.showSoftInput2(editText)
        }, 300)
        // Either the IME Done action or a hardware Enter key release submits; returning true
        // consumes the event so it is not handled again.
        editText.setOnEditorActionListener { _, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                keyEvent?.keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.action == KeyEvent.ACTION_UP
            ) {
                submitInviteCode()
                true
            } else {
                false
            }
        }

        // 本地有缓存的邀请码时直接填入
        val localCache = InviteCodeCache.getInviteCode()
        // Also enables the confirm button, so a cached code can be submitted without editing.
        if (!localCache.isNullOrBlank()) {
            mViewBinding.payInviteCodeConfirm.setText(InviteStrings.confirmText)
            mViewBinding.payInviteCodeConfirm.isEnabled = true
            mViewBinding.payInviteCodeInput.setText(InviteCodeCache.getInviteCode())
            editText.setSelection(InviteCodeCache.getInviteCode()!!.length)
        }

        mViewBinding.payInviteCodeConfirm.setOnClickFastListener {
            submitInviteCode()
        }

        mViewBinding.payInviteCodeCancel.setOnClickFastListener {
            dismiss()
        }
    }

    /**
     * The dialog is dismissed in both branches before any server reply, so verification finishes
     * after the dialog is gone and only the callback reports back.
     */
    private fun submitInviteCode() {
        ServiceLocator.getService(Analytics3::class.java).trackEvent(if (isPay) "purchase_invite_submit" else "renew_invite_submit")
        val inviteCode = mViewBinding.payInviteCodeInput.text.toString()
        if (inviteCode.isNotBlank()) {
            checkInviteCode(inviteCode)
        } else {
            InviteCodeCache.setInviteCode(null)
            inviteCodeConfirm()
        }
        dismiss()
    }


    private fun checkInviteCode(inviteCode: String) {
        // Only a FragmentActivity has a lifecycleScope; launchWhenCreated runs the check while the
        // activity is at least created, and the scope is cancelled when the activity is destroyed.
        val lifecycleScopes = (ac as? FragmentActivity)?.lifecycleScope
        lifecycleScopes?.launchWhenCreated {
            val api = ServiceLocator.getApi(InviteCodeApi::class.java)
            val result = api.verifyInviteCode(inviteCode)
            // 异常结果按错误码和错误信息转换为失败结果处理
            val error = when (result) {
                is ApiResult.Failure -> result
                is ApiResult.ErrorResult -> ApiResult.Failure(ApiErrorUtils.errorCode(result), ApiErrorUtils.errorMessage(result), result.errorBody)
                else -> null
            }
            if (error != null) {
                InviteCodeCache.setInviteCode(null)
                // The callback runs on failure too, with the cache cleared, so the caller proceeds
                // without an invite code.
                inviteCodeConfirm()
                // Code 1301 shows a fixed invite-code error text; other codes show the server's
                // message.
                if (error.code == 1301) {
                    ToastUtils.showToast(InviteStrings.inviteCodeErrorText)
                } else {
                    ToastUtils.showToastText(error.message)
                }
            } else {
                InviteCodeCache.setInviteCode(inviteCode)
                inviteCodeConfirm()
            }
        }
    }

}
