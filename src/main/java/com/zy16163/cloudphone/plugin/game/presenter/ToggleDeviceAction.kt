/*
 * Moves the play screen to another device. It first fetches fresh details for the target. Only
 * when that container is running with time left does it mark the presenter's menus and lists
 * stale, hide the menu, broadcast the details, record the switch for analytics and open the play
 * activity with those details. Otherwise, or when the request fails, the user only sees a message.
 */
package com.zy16163.cloudphone.plugin.game.presenter

import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.ContainerStatus
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.DeviceDetailEvent
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.Messages
import com.alibaba.android.arouter.launcher.ARouter as Router
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.checkLogin
import com.zy16163.cloudphone.core.getStringFormatted

internal class ToggleDeviceAction(
    private val newDeviceInfo: DeviceInfo,
    private val presenter: PlayMenuPresenter
) {
    suspend operator fun invoke() {
        val deviceApi = ServiceLocator.get(DeviceApi::class.java)
        // The target must have an id, because a null id throws before any request is sent.
        when (val result = deviceApi.getDeviceDetail(newDeviceInfo.id!!)) {
            is ApiResult.Success -> {
                val info = result.data
                // Both checks must hold, so a running container with alignLeftTime 0 is still
                // treated as not ready.
                if (info.containerStatus == ContainerStatus.running() && info.alignLeftTime > 0L) {
                    // All four stale flags are set together, covering the portrait and landscape
                    // menus and lists.
                    presenter.portMenuStale = true
                    presenter.landMenuStale = true
                    presenter.landListStale = true
                    presenter.portListStale = true
                    presenter.menuShown = false
                    with(presenter) {
                        setMenuVisibleStatic(false)
                    }
                    EventBus.getDefault().post(
                        DeviceDetailEvent(result.data)
                    )
                    // Origin is the presenter's current device and target is the fetched one. A
                    // missing id on either side is sent as an empty string.
                    ServiceLocator.get(Analytics3::class.java).trackAction(
                        "runpage_change", mapOf(
                            "origin_device" to presenter.deviceInfo?.id.orEmpty(),
                            "target_device" to info.id.orEmpty()
                        )
                    )
                    // The fetched details go as a serializable extra under DEVICE_DETAIL_INFO, and
                    // navigation starts from the presenter root's context.
                    Router.getInstance().build("/play/PlayActivity")
                        .withSerializable(
                            "DEVICE_DETAIL_INFO",
                            result.data
                        )
                        .navigation(presenter.root.context)
                } else {
                    // The not-ready message is filled in with the fetched device's name.
                    ToastUtils.showToastText(Messages.deviceNotReady.getStringFormatted(info.name))
                }
            }

            is ApiResult.Failure -> {
                result.checkLogin()
                ToastUtils.showToastText(result.message)
            }

            is ApiResult.ErrorResult -> {
                ApiErrorHelper.log(result)
                ToastUtils.showToastText(ApiErrorHelper.message(result))
            }
        }
    }
}
