/*
 * Shows and controls the IP proxy of one cloud device, given as a DeviceDetailInfo extra, and
 * closes at once if that extra is missing. After the extra is read, updateProxyView renders the
 * stored proxy state. User toggles of the switch and taps on the change button call BatchMan,
 * whose callbacks update the IP row or put the switch back. The pay button routes to the proxy
 * purchase page. Pushed EventBus events for the same device id keep detailInfo current: they
 * re-render the proxy, or close the page when the device stops running.
 */
package com.zy16163.cloudphone.plugin.device.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.ContainerStatus
import com.zy16163.cloudphone.core.DeviceProxyConfigBinding
import org.greenrobot.eventbus.EventBus
import com.alibaba.android.arouter.launcher.ARouter as Router
import com.zy16163.cloudphone.core.StringRes3
import org.greenrobot.eventbus.Subscribe
import com.zy16163.cloudphone.core.TimeFormatter
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.dp
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.orEmptyString
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.api.device.data.DeviceDetailInfo
import com.zy16163.cloudphone.api.push.data.response.ResponseDeviceInfo
import com.zy16163.cloudphone.api.push.data.response.ResponseDeviceStatus
import com.zy16163.cloudphone.plugin.device.BatchMan
import org.greenrobot.eventbus.ThreadMode
import java.io.Serializable

@Route(path = "/device/DeviceProxyConfigActivity")
class DeviceProxyConfigActivity : BaseActivity() {
    private lateinit var viewBinding: DeviceProxyConfigBinding
    private var detailInfo: DeviceDetailInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = DeviceProxyConfigBinding.inflate(layoutInflater)
        // Sends the current detail object and a one-element list holding its id, with the id empty
        // when it is missing.
        viewBinding.payBtn.setOnClickFastListener {
            Router.getInstance().build("/purchase/PurchaseProxyActivity")
                .withSerializable("MAIN_DEVICE_INFO", detailInfo as Serializable)
                .withSerializable("DEVICE_ID_LIST", listOf(detailInfo?.id?.orEmptyString()) as Serializable)
                .navigation(this)
        }

        // Only toggles made by the user start an enable/disable request
        viewBinding.proxySwitch.setOnCheckedChangeListener { button, isChecked, fromUser ->
            if (fromUser) {
                // With no detail loaded the request goes out with an empty id.
                val deviceId = detailInfo?.id ?: ""
                if (isChecked) {
                    // On success the IP row is shown only if the response reports the proxy
                    // enabled. On failure or an onOffChanged callback the switch is set back to
                    // off. These programmatic changes have fromUser false, so they start no new
                    // request.
                    BatchMan.switchOnIpProxy(
                        this,
                        deviceId,
                        success = {
                            if (it != null && it.enabled) {
                                viewBinding.ipText.text = "当前IP：${it.ip}"
                                viewBinding.proxyIpContainer.visibility = View.VISIBLE
                            }
                        },
                        fail = { _, errorMsg ->
                            viewBinding.proxyIpContainer.visibility = View.GONE
                            viewBinding.proxySwitch.isChecked = false
                            ToastUtils.showToastText(errorMsg)
                        },
                        onOffChanged = {
                            viewBinding.proxySwitch.isChecked = false
                        },
                    )
                } else {
                    // Mirrors the enable path: a failure restores the switch and IP row. The
                    // trailing lambda also sets the switch back on.
                    BatchMan.switchOffIpProxy(
                        this,
                        deviceId,
                        success = {
                            if (it != null && !it.enabled) {
                                viewBinding.proxyIpContainer.visibility = View.GONE
                            }
                        },
                        fail = { _, errorMsg ->
                            viewBinding.proxyIpContainer.visibility = View.VISIBLE
                            viewBinding.proxySwitch.isChecked = true
                            ToastUtils.showToastText(errorMsg)
                        },
                    ) {
                        viewBinding.proxySwitch.isChecked = true
                    }
                }
            }
        }

        // The new IP is shown only when the response says the proxy is still enabled. Otherwise
        // nothing changes except the error toast on failure.
        viewBinding.changeBtn.setOnClickFastListener {
            BatchMan.changeIpProxy(
                this,
                detailInfo?.id ?: "",
                success = {
                    if (it != null && it.enabled) {
                        ToastUtils.showToastText("您的IP代理已更换")
                        viewBinding.ipText.text = "当前IP：${it.ip}"
                    }
                },
                fail = { code, errorMsg ->
                    ToastUtils.showToastText(errorMsg)
                }
            )
        }
        setContentView(viewBinding.root)
        // Read after the listeners are attached but before any render. A missing or wrongly typed
        // extra ends the page before EventBus registration.
        detailInfo = intent.getSerializableExtra("DEVICE_DETAIL_INFO") as? DeviceDetailInfo
        if (detailInfo == null) {
            finish()
            return
        }

        // detailInfo is non-null here because of the check above.
        getTitleBar()?.setTitle(detailInfo!!.name)
        (getTitleBar()?.getView()?.layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(16.dp, 0, 16.dp, 0)

        updateProxyView()
        // Registers only after the first render, so pushed events always find the views already
        // populated.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceInfoChange(event: ResponseDeviceInfo) {
        val info = detailInfo
        // Events for other devices are ignored. The proxy is replaced and re-rendered only when
        // the event flags a proxy change, which may set it to null.
        if (info != null && info.id == event.id) {
            if (event.ipProxyChanged) {
                detailInfo?.ipProxyInfo = event.ipProxy
                updateProxyView()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceStatusChange(event: ResponseDeviceStatus) {
        val info = detailInfo
        if (info != null && info.id == event.id) {
            // A null status in the event keeps the previous status.
            info.containerStatus = event.containerStatus ?: info.containerStatus
            // Leave the page once the device is no longer running
            if (info.containerStatus != ContainerStatus.getRunningStatus()) {
                // The tip toast appears only when a message exists for the new status, but the
                // page closes either way.
                ContainerStatus.getStatusMessage(info.containerStatus)?.let {
                    ToastUtils.showToastText(StringRes3.containerStatusTip.getStringFormatted(it))
                }
                finish()
            }
        }
    }

    private fun updateProxyView() {
        val proxyInfo = detailInfo?.ipProxyInfo
        // Null proxy info is treated as an expired service. This applies both at start and after a
        // push that clears the proxy.
        if (proxyInfo == null) {
            ToastUtils.showToastText("IP代理服务已过期")
            finish()
            return
        }
        // alignLeftTime is shown through TimeFormatter, while the switch and IP row follow the
        // enabled flag.
        viewBinding.expireText.text = TimeFormatter.format(proxyInfo.alignLeftTime)
        viewBinding.proxySwitch.setCheckedDirectly(proxyInfo.enabled)
        if (proxyInfo.enabled) {
            viewBinding.ipText.text = "当前IP：${proxyInfo.ip}"
            viewBinding.proxyIpContainer.visibility = View.VISIBLE
        } else {
            viewBinding.proxyIpContainer.visibility = View.GONE
        }
    }
}
