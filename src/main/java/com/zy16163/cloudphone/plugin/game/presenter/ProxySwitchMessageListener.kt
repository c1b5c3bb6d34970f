/*
 * Refreshes the presenter's IP proxy display, then shows the message as a toast. The code is not
 * used.
 */
package com.zy16163.cloudphone.plugin.game.presenter

import com.zy16163.cloudphone.core.ToastUtils

internal class ProxySwitchMessageListener(
    private val presenter: PlayMenuPresenter
) : (Int, String) -> Unit {
    override fun invoke(code: Int, msg: String) {
        presenter.refreshIpProxyStatic()
        ToastUtils.showToastText(msg)
    }
}
