/*
 * Lets the user pick a master device from the device ids passed in the intent, then checks it and
 * opens the play screen in batch-control mode. onCreate hosts a MasterControlFragment whose
 * selection callback goes to setSelectedDevice, which stores the device and enables the action
 * button. The button runs goToPlay, which hands off to fetchRegionThenGo. That method loads the
 * device detail, region gateways and region groupings in turn, stopping with a toast on any
 * failure. Setting navigated just before routing makes onStop close this screen and a preceding
 * BatchControlActivity.
 */
package com.zy16163.cloudphone.plugin.device.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.api.device.data.DeviceDetailInfo
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.core.ActionBarStyle
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.ContainerStatus
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.DeviceApi2
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.MasterControlBinding
import com.alibaba.android.arouter.launcher.ARouter as Router
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SessionCleaner
import com.zy16163.cloudphone.core.StringRes3
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.ViewIds
import com.zy16163.cloudphone.core.getErrorMessage
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.core.logError
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.plugin.device.fragment.MasterControlFragment
import com.zy16163.cloudphone.core.log

@Route(path = "/device/MasterControlActivity")
class MasterControlActivity : BaseActivity() {
    private val logTag = "MasterControlActivity"
    private lateinit var binding: MasterControlBinding

    /**
     * Read once in onCreate from the intent and null when the extra is absent; fetchRegionThenGo
     * then returns without any message.
     */
    private var deviceIds: ArrayList<String>? = null
    /**
     * Written only by setSelectedDevice from the fragment callback; goToPlay reads its
     * alignLeftTime and id.
     */
    private var selectedDevice: DeviceInfo? = null

    // 标记是否已跳转到 PlayActivity, onStop 时据此关闭页面
    private var navigated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deviceIds = intent.getStringArrayListExtra("DEVICE_ID_LIST")

        binding = MasterControlBinding.inflate(layoutInflater)
        binding.actionBtn.setOnClickFastListener {
            goToPlay()
        }
        setContentView(binding.root)

        // On recreation the fragment manager restores the fragment itself, so only the listener is
        // reattached, which avoids adding a second fragment. The listener is a lambda bound to an
        // activity instance, so the new instance must set it again.
        lifecycleScope.launchWhenResumed {
            val restored = supportFragmentManager.findFragmentById(ViewIds.FRAGMENT_CONTAINER) as? MasterControlFragment
            if (restored != null) {
                restored.setSelectionListener({
                    setSelectedDevice(it)
                })
                return@launchWhenResumed
            }
            val transaction = supportFragmentManager.beginTransaction()
            // A new fragment gets the ids under "DEVICE_IDS", or an empty list when the intent
            // carried none.
            transaction.add(ViewIds.FRAGMENT_CONTAINER, MasterControlFragment().apply {
                arguments = Bundle().apply {
                    putStringArrayList(
                        "DEVICE_IDS",
                        deviceIds ?: arrayListOf()
                    )
                }
                setSelectionListener({
                    setSelectedDevice(it)
                })
            })
            transaction.commit()
        }
    }

    /**
     * 已跳转到 PlayActivity 时, 关闭本页面以及栈内前一个 BatchControlActivity.
     */
    override fun onStop() {
        super.onStop()
        if (navigated) {
            // The previous activity is looked up before this one finishes, and it is closed only
            // when it is a BatchControlActivity.
            val batchActivity = SessionCleaner.getPreviousActivity(this)
            finish()
            batchActivity.let {
                if (it is BatchControlActivity) {
                    it.finish()
                }
            }
        }
    }

    override fun setupActionBar(actionBar: ActionBar, container: View) {
        super.setupActionBar(actionBar, container)
        // getTitleBar may return null, in which case style and title are skipped.
        getTitleBar()?.setStyle(ActionBarStyle.DEFAULT)
        getTitleBar()?.setTitle("请选择主控设备")
    }

    private fun goToPlay() {
        Logger2.info(logTag, "click to go to play activity")
        // The remaining time must be positive, and a null value counts as 0. This is checked again
        // on fresh server data in checkDeviceReady.
        if ((selectedDevice?.alignLeftTime ?: 0L) <= 0L) {
            ToastUtils.showToastText(StringRes3.device_expired.getStringRes())
            return
        }
        val fullMasterDeviceId = selectedDevice?.id
        if (fullMasterDeviceId.isNullOrEmpty()) {
            ToastUtils.showToastText("请选择一个主控设备")
            return
        }
        fetchRegionThenGo(deviceIds, fullMasterDeviceId)
    }


    /**
     * The early null returns show nothing. launchWhenStarted holds the requests while the activity
     * is stopped.
     */
    private fun fetchRegionThenGo(deviceIds: List<String>?, fullMasterDeviceId: String?) {
        if (deviceIds == null) {
            return
        }
        if (fullMasterDeviceId == null) {
            return
        }
        lifecycleScope.launchWhenStarted {
            // 1. 先进行设备准备工作，机器状态状态判断
            val deviceApi = ServiceLocator.get(DeviceApi::class.java)
            val deviceDetailResult = deviceApi.getDeviceDetail(fullMasterDeviceId)
            // All three calls share one pattern: Failure shows its message, ErrorResult shows
            // getErrorMessage, and Success falls through. After the when block, the result is
            // smart-cast to Success so .data is readable.
            when (deviceDetailResult) {
                is ApiResult.Failure -> {
                    deviceDetailResult.log()
                    ToastUtils.showToastText(deviceDetailResult.message)
                    return@launchWhenStarted
                }

                is ApiResult.ErrorResult -> {
                    deviceDetailResult.logError()
                    ToastUtils.showToastText(deviceDetailResult.getErrorMessage())
                    return@launchWhenStarted
                }

                is ApiResult.Success -> {}
            }
            val deviceDetailInfo = deviceDetailResult.data
            // checkDeviceReady shows its own toast for each rejected case, so nothing more is
            // shown here.
            if (!checkDeviceReady(deviceDetailInfo)) {
                return@launchWhenStarted
            }
            // 2. 通过 deviceApi2 获取区域网关和各设备所在区域
            val deviceApi2 = ServiceLocator.get("device", DeviceApi2::class.java)

            val regionGateResult = deviceApi2.getRegionGateways()
            when (regionGateResult) {
                is ApiResult.Failure -> {
                    regionGateResult.log()
                    ToastUtils.showToastText(regionGateResult.message)
                    return@launchWhenStarted
                }

                is ApiResult.ErrorResult -> {
                    regionGateResult.logError()
                    ToastUtils.showToastText(regionGateResult.getErrorMessage())
                    return@launchWhenStarted
                }

                is ApiResult.Success -> {}
            }
            val regionGates = regionGateResult.data

            // The ids are sent as one comma-joined string, e.g. ["a","b","c"] becomes "a,b,c".
            val regionDeviceIdsResult = deviceApi2.getRegionDeviceIds(deviceIds.joinToString(","))
            when (regionDeviceIdsResult) {
                is ApiResult.Failure -> {
                    regionDeviceIdsResult.log()
                    ToastUtils.showToastText(regionDeviceIdsResult.message)
                    return@launchWhenStarted
                }

                is ApiResult.ErrorResult -> {
                    regionDeviceIdsResult.logError()
                    ToastUtils.showToastText(regionDeviceIdsResult.getErrorMessage())
                    return@launchWhenStarted
                }

                is ApiResult.Success -> {}
            }
            val regionDeviceIds = regionDeviceIdsResult.data

            val shadowDeviceIdsMap = HashMap<String, List<String>>()
            // Starts empty, so if no region entry contains the master, no devices are synced.
            var syncDeviceIds: List<String> = arrayListOf<String>()
            // Example: master a, region r1 holds [a,b], and r2 holds [c] with gateway g2. This
            // gives sync [b] and shadow {g2: [c]}. Entries with no ids are skipped. A region with
            // no matching gateway is skipped through the return inside the key expression. Two
            // regions sharing a gateway URL keep only the later list.
            regionDeviceIds.forEach { regionDeviceIdEntry ->
                val entryDeviceIds = regionDeviceIdEntry.deviceIds
                if (entryDeviceIds.isNullOrEmpty()) {
                    return@forEach
                }
                if (!entryDeviceIds.contains(fullMasterDeviceId)) {
                    // 与主控不在同一区域的设备, 按所在区域网关分组
                    shadowDeviceIdsMap[regionGates.find {
                        it.region == regionDeviceIdEntry.region
                    }?.gatewayUrl ?: return@forEach] =
                        entryDeviceIds
                } else {
                    // If the master appears in more than one entry, the last such entry decides
                    // the sync list.
                    syncDeviceIds = entryDeviceIds.filter {
                        it != fullMasterDeviceId
                    }
                }
            }

            ServiceLocator.get(Analytics3::class.java)
                .trackAction("group_ctrl_run")
            // otherIds and shadowIds are used only for this log line; the route below carries the
            // full map instead.
            val otherIds = this@MasterControlActivity.deviceIds?.filter { it != fullMasterDeviceId } as? ArrayList<String>
            val shadowIds = shadowDeviceIdsMap.keys
            Logger2.info(logTag, "otherDevices:${otherIds}" + " ,shadowDevices: $shadowIds")
            // Set before navigation so that onStop, once PlayActivity covers this screen, finishes
            // it.
            navigated = true
            Router.getInstance().build("/play/PlayActivity")
                .withSerializable(
                    "DEVICE_DETAIL_INFO",
                    deviceDetailInfo
                )
                .withStringArrayList(
                    "SYNC_DEVICE_IDS",
                    syncDeviceIds as ArrayList<String>
                )
                .withSerializable(
                    "SHADOW_DEVICE_IDS",
                    shadowDeviceIdsMap
                )
                .withBoolean("BATCH_CONTROL", true)
                .navigation(this@MasterControlActivity)
        }
    }

    /**
     * Passing null clears the selection and disables the button, so goToPlay runs only while a
     * device is chosen.
     */
    private fun setSelectedDevice(selectedDevice: DeviceInfo?) {
        Logger2.info(logTag, "current selected device=${selectedDevice?.name}")
        this.selectedDevice = selectedDevice
        binding.actionBtn.isEnabled = this@MasterControlActivity.selectedDevice != null
    }

    /**
     * 检查设备是否已就绪
     * 根据云机状态 判断是否能遥控
     * @param deviceDetailInfo 设备详情
     * @return true：设备已就绪，false：设备未就绪
     */
    private fun checkDeviceReady(deviceDetailInfo: DeviceDetailInfo?): Boolean {
        // Logs the locally selected id, while the checks below use the freshly fetched detail.
        Logger2.info(logTag, "the main control device id is ${selectedDevice?.id ?: "null"}")
        if (deviceDetailInfo == null) {
            return false
        }
        // A missing containerStatus is treated as running. Expiry is tested first, so a running
        // device with no time left is still rejected.
        val status = deviceDetailInfo.containerStatus ?: ContainerStatus.getRunningStatus()
        if (deviceDetailInfo.alignLeftTime <= 0) {
            ToastUtils.showToastText(StringRes3.device_expired.getStringRes())
            return false
        }
        if (status == ContainerStatus.getRunningStatus()) {
            // 设备正常
            return true
        }
        // The failed status gets a fixed error toast, while other non-running statuses fall
        // through to the message lookup.
        if (status == ContainerStatus.getFailedStatus()) {
            // 设备状态有问题
            ToastUtils.showToastText(StringRes3.device_status_error.getStringRes())
            return false
        }
        // Any other status shows its message when getStatusMessage returns one and a generic
        // unknown-status toast otherwise. Either way the result is false.
        val statusMsg = ContainerStatus.getStatusMessage(status)
        statusMsg?.let {
            ToastUtils.showToastText(StringRes3.device_status_tip.getStringFormatted(it))
        } ?: ToastUtils.showToast(StringRes3.device_status_unknown)
        return false
    }
}
