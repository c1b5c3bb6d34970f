/*
 * Shows the given message as a toast and ignores the code.
 */
package com.zy16163.cloudphone.plugin.game.presenter

import com.zy16163.cloudphone.core.ToastUtils

internal object IpProxyChangeMessageListener : (Int, String) -> Unit {
    override fun invoke(code: Int, msg: String) {
        ToastUtils.showToastText(msg)
    }
}
