/*
 * Asks the device service to switch root on or off for the presenter's current device, matching
 * the state the user just set on a switch. The switch is disabled while the request runs and
 * enabled again after every outcome. On success the presenter's device info records the new root
 * state. On failure or error a message is shown and the switch is flipped back to its previous
 * position.
 */
package com.zy16163.cloudphone.plugin.game.presenter

import com.zy16163.cloudphone.commonui.view.SwitchButton
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.checkLogin

internal class CheckRootAction(
    private val presenter: PlayMenuPresenter,
    private val switchButton: SwitchButton,
    private val isChecked: Boolean
) {
    suspend operator fun invoke() {
        // Without a current device id nothing happens, and the switch keeps its state and stays
        // enabled.
        val deviceId = presenter.deviceInfo?.id ?: return
        with(switchButton) {
            this.isEnabled = false
        }
        // For example, isChecked true sends operation "open" with the single id as the device_ids
        // list.
        val operation = if (isChecked) "open" else "close"
        val deviceApi = ServiceLocator.get(DeviceApi::class.java)
        when (val result = deviceApi.switchRoot(
            mapOf(
                "device_ids" to listOf(deviceId),
                "operation" to operation
            )
        )) {
            is ApiResult.Failure -> {
                result.checkLogin()
                ToastUtils.showToastText(result.message)
                with(switchButton) {
                    this.isEnabled = true
                    this.isChecked = !this@CheckRootAction.isChecked
                }
            }

            is ApiResult.Success -> presenter.deviceInfo?.root = isChecked
            is ApiResult.ErrorResult -> {
                ApiErrorHelper.log(result)
                ToastUtils.showToastText(ApiErrorHelper.message(result))
                with(switchButton) {
                    this.isEnabled = true
                    this.isChecked = !this@CheckRootAction.isChecked
                }
            }
        }
        // This runs after every branch, so the switch ends enabled whatever the result.
        with(switchButton) {
            this.isEnabled = true
        }
    }
}
