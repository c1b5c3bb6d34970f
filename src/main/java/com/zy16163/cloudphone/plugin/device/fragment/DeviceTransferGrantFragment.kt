/*
 * A confirmation page shown before authorizing or transferring a set of cloud phones to a phone
 * number. Each factory stores the device list, the target number and a mode string in the
 * arguments. onViewCreated reads these back and fills the title, name and tips by mode. It then
 * shows the device count and the number, and runs the callback when the confirm button is tapped.
 */
package com.zy16163.cloudphone.plugin.device.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zy16163.cloudphone.common.FragmentDeviceTransferGrantBinding
import com.zy16163.cloudphone.core.StringRes3
import androidx.core.os.bundleOf
import com.zy16163.cloudphone.core.intOrZero
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.plugin.export.BaseFragment

class DeviceTransferGrantFragment : BaseFragment() {

    private lateinit var viewBinding: FragmentDeviceTransferGrantBinding
    /**
     * The host sets this. It is not stored in the arguments, so only the instance it was set on
     * has it; while it is null, a tap does nothing.
     */
    var callback: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        viewBinding = FragmentDeviceTransferGrantBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe cast turns a missing or non-list value into null. Only the list's size is used
        // afterwards.
        val selectDeviceInfo = arguments?.getSerializable("select_device_info") as? List<*>
        val toPhoneNumber = arguments?.getString("to_phone_number")
        val transferType = arguments?.getString("grant_type")

        // Any value other than "authorize", including a missing one, shows the transfer texts.
        if( transferType == "authorize") {
            viewBinding.deviceTransferGrantTitle.text = "授权提醒"
            viewBinding.deviceTransferGrantName.text = "授权云手机"
            viewBinding.deviceTransferGrantTips.setText(StringRes3.device_authorize_grant_tips)
        } else {
            viewBinding.deviceTransferGrantTitle.text = "转移提醒"
            viewBinding.deviceTransferGrantName.text = "转移云手机"
            viewBinding.deviceTransferGrantTips.setText(StringRes3.device_transfer_grant_tips)
        }

        // The count is written only when the size is above zero; for example, 3 devices give "3台".
        // Otherwise the view keeps its layout text.
        if (selectDeviceInfo?.size.intOrZero() > 0) {
            viewBinding.deviceTransferGrantCount.text = selectDeviceInfo?.size.toString() + "台"
        }
        // A missing number sets null, which leaves the TextView empty.
        viewBinding.deviceTransferGrantPhone.text = toPhoneNumber
        viewBinding.deviceTransferGrantBtn.setOnClickFastListener {
            callback?.invoke()
        }
    }

    companion object {

        /**
         * The two factories differ only in the grant_type value. Either argument may be null.
         */
        fun newAuthorizeInstance(deviceList: List<String>?, toPhoneNumber: String?) =
            DeviceTransferGrantFragment().apply {
                this.arguments = bundleOf(
                    "select_device_info" to deviceList,
                    "to_phone_number" to toPhoneNumber,
                    "grant_type" to "authorize"
                )
            }

        fun newTransferInstance(deviceList: List<String>?, toPhoneNumber: String?) =
            DeviceTransferGrantFragment().apply {
                this.arguments = bundleOf(
                    "select_device_info" to deviceList,
                    "to_phone_number" to toPhoneNumber,
                    "grant_type" to "transfer"
                )
            }
    }

}
