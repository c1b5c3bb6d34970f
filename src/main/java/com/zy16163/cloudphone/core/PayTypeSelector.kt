/*
 * Plugin that answers payment-routing queries. QR-code payment is on only when the current APK
 * channel is in a comma-separated remote-config list. The pay-type dialog opens only for a live
 * activity. register() subscribes the plugin to account events, and its handlers just defer to the
 * base class.
 */
package com.zy16163.cloudphone.core

import androidx.fragment.app.FragmentActivity
import com.zy16163.cloudphone.api.data.PayOrderParam
import com.zy16163.cloudphone.plugin.pay.dialog.SelectPayTypeDialog
import com.zy16163.cloudphone.utils.ApkChannelUtil

class PayTypeSelector : BasePlugin(), OrderRouterProvider, AccountCallback {

    companion object {}

    override fun isQrCodePayEnabled(): Boolean {
        // A missing config value returns false. For example, "a,b" with channel "b" gives true;
        // entries are not trimmed, so "a, b" does not match "b".
        val qrPayEnableChannels = ServiceLocator.getService(RemoteConfig::class.java)
            .getString(RemoteConfig.GROUP_PURCHASE, "pay_method_qrcode") ?: return false
        val qrPayChannels = qrPayEnableChannels.split(",") ?: return false
        return qrPayChannels.contains(ApkChannelUtil.getCurrentChannel())
    }

    override fun showPayTypeDialog(activity: FragmentActivity?, isPurchase: Boolean, payOrderParam: PayOrderParam) {
        // Comparing with false also rejects a null activity, since a null activity makes
        // isFinishing null.
        if (activity?.isFinishing == false) {
            SelectPayTypeDialog(activity, isPurchase, payOrderParam).show()
        }
    }

    override fun onLoggedOut() {
        super.onLoggedOut()
    }

    override fun onUserSwitched(token: String) {
        super.onUserSwitched(token)
    }

    override fun register() {
        ServiceLocator.getService(AccountProvider::class.java).addCallback(this)
    }
}
