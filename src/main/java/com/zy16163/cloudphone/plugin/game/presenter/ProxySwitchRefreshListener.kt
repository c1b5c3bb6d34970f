/*
 * When invoked, this only refreshes the presenter's IP proxy display.
 */
package com.zy16163.cloudphone.plugin.game.presenter

internal class ProxySwitchRefreshListener(
    private val presenter: PlayMenuPresenter
) : () -> Unit {
    override fun invoke() {
        presenter.refreshIpProxyStatic()
    }
}
