/*
 * Copies a proxy-switch response's enabled flag and ip into the presenter's device info, then
 * refreshes the proxy display.
 */
package com.zy16163.cloudphone.plugin.game.presenter

import com.zy16163.cloudphone.api.device.data.MainDeviceIpAgentResponse

internal class ProxySwitchResponseListenerB(
    private val presenter: PlayMenuPresenter
) : (MainDeviceIpAgentResponse?) -> Unit {
    override fun invoke(response: MainDeviceIpAgentResponse?) {
        val ipProxyInfo = presenter.deviceInfo?.ipProxyInfo
        // A null response gives enabled false and ip null.
        ipProxyInfo?.enabled = response?.enabled ?: false
        presenter.deviceInfo?.ipProxyInfo?.ip = response?.ip
        presenter.refreshIpProxyStatic()
    }
}
