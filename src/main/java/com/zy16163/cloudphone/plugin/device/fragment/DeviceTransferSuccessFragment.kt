/*
 * A result page used for both authorization and transfer, built on a shared dialog layout. A
 * factory stores the result object and a mode string. onViewCreated picks a branch by mode and
 * puts the order number in titleText and the headline in footerText. It fills detailText with a
 * formatted success and failure count, colors both numbers, and points the user to the matching
 * history list. The confirm button runs the host's callback.
 */
package com.zy16163.cloudphone.plugin.device.fragment

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zy16163.cloudphone.core.ColorRes2
import com.zy16163.cloudphone.core.DialogBinding
import com.zy16163.cloudphone.core.StringRes3
import androidx.core.os.bundleOf
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.highlightSpans
import com.zy16163.cloudphone.core.intOrZero
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.api.device.data.CreateAuthorizeSuccess
import com.zy16163.cloudphone.api.device.data.TransferResultInfo
import com.zy16163.cloudphone.plugin.export.BaseFragment

class DeviceTransferSuccessFragment : BaseFragment() {

    private lateinit var viewBinding: DialogBinding
    /**
     * Set by the host and not stored in the arguments; while it is null, tapping confirm does
     * nothing.
     */
    var callback: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = DialogBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The mode is read with getSerializable and a safe cast to String. Any value other than
        // "authorize", including a missing one, takes the transfer branch.
        val transferType = arguments?.getSerializable("success_type") as? String

        if (transferType == "authorize") {
            val authorizeSuccess = arguments?.getSerializable("authorize_result_success") as? CreateAuthorizeSuccess
            viewBinding.footerText.text = "授权成功"
            viewBinding.messageText.text = "授权单号"
            // The order number goes in titleText and its label in messageText, so the layout's
            // view names do not match their roles here.
            viewBinding.titleText.text = authorizeSuccess?.orderNo
            viewBinding.confirmButton.setOnClickFastListener {
                callback?.invoke()
            }

            // Both counts go to the format resource and are also used as the text to highlight.
            val success = authorizeSuccess?.successNum.intOrZero()
            val failed = authorizeSuccess?.failedNum.intOrZero()
            // Example: with 5 successes and 2 failures, the resource is formatted with 5 and 2,
            // then the texts "5" and "2" get the highlight color. Highlighting is keyed on the
            // digits' text, not on their position in the format, so equal counts pass the same
            // text twice.
            viewBinding.detailText.text = SpannableStringBuilder(StringRes3.device_authorize_result_count.getStringFormatted(success, failed))
                .highlightSpans(success.toString(), ForegroundColorSpan(ColorRes2.highlight_text.getColor2()))
                .highlightSpans(failed.toString(), ForegroundColorSpan(ColorRes2.highlight_text.getColor2()))

            viewBinding.cancelText.text = "详细结果请到授权记录中查看"

        } else {
            // The transfer result uses orderId, successCount and failCount where the authorization
            // result uses orderNo, successNum and failedNum.
            val transferSuccess = arguments?.getSerializable("transfer_result_info") as? TransferResultInfo
            viewBinding.footerText.text = "转移成功"
            viewBinding.messageText.text = "转移单号"
            viewBinding.titleText.text = transferSuccess?.orderId
            viewBinding.confirmButton.setOnClickFastListener {
                callback?.invoke()
            }

            val success = transferSuccess?.successCount.intOrZero()
            val failed = transferSuccess?.failCount.intOrZero()
            viewBinding.detailText.text = SpannableStringBuilder(StringRes3.device_transfer_result_count.getStringFormatted(success, failed))
                .highlightSpans(success.toString(), ForegroundColorSpan(ColorRes2.highlight_text.getColor2()))
                .highlightSpans(failed.toString(), ForegroundColorSpan(ColorRes2.highlight_text.getColor2()))

            viewBinding.cancelText.text = "详细结果请到转移记录中查看"
        }
    }

    companion object{

        /**
         * The result object goes into the Bundle through bundleOf and is read back with
         * getSerializable.
         */
        fun newAuthorizeInstance(authorizeSuccess: CreateAuthorizeSuccess) =
            DeviceTransferSuccessFragment().apply {
                this.arguments = bundleOf(
                    "authorize_result_success" to authorizeSuccess,
                    "success_type" to "authorize"
                )
            }

        fun newTransferInstance(transferResultInfo: TransferResultInfo) =
            DeviceTransferSuccessFragment().apply {
                this.arguments = bundleOf(
                    "transfer_result_info" to transferResultInfo,
                    "success_type" to "transfer"
                )
            }
    }
}
