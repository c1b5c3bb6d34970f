/*
 * Tells the user the IP proxy changed, copies the response's enabled flag and ip into the
 * presenter's device info, then refreshes the proxy display.
 */
package com.zy16163.cloudphone.plugin.game.presenter

import com.zy16163.cloudphone.api.device.data.MainDeviceIpAgentResponse
import com.zy16163.cloudphone.core.ToastUtils

internal class IpProxyChangeListener(
    private val presenter: PlayMenuPresenter
) : (MainDeviceIpAgentResponse?) -> Unit {
    override fun invoke(response: MainDeviceIpAgentResponse?) {
        ToastUtils.showToastText("您的IP代理已更换")
        val ipProxyInfo = presenter.deviceInfo?.ipProxyInfo
        // A null response turns the proxy off and sets the ip to null.
        ipProxyInfo?.enabled = response?.enabled ?: false
        presenter.deviceInfo?.ipProxyInfo?.ip = response?.ip
        presenter.refreshIpProxyStatic()
    }
}
