/*
 * Creates a group with a typed name and can move chosen ungrouped devices into it in the same
 * flow. The device list and phone types load in parallel; types only add display names. After
 * creation the group cache is force-refreshed and LocalGroupChangedEvent is posted before the
 * screen closes.
 */
package com.zy16163.cloudphone.plugin.device.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.DeviceApi2
import com.zy16163.cloudphone.core.DeviceService
import com.zy16163.cloudphone.core.GroupCreateBinding
import com.zy16163.cloudphone.core.LocalGroupChangedEvent
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.dataOrNull
import com.zy16163.cloudphone.core.errorMessage
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.plugin.device.adapter.UngroupedDeviceAdapter
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * 新建分组：输入名称，可同时选择未分组的设备放入新分组。
 */
@Route(path = "/device/GroupCreateActivity")
class GroupCreateActivity : BaseActivity() {
    /**
     * Public, so code holding this activity, such as the switch click helper built below, can
     * reach the views.
     */
    lateinit var viewBinding: GroupCreateBinding
    private val adapter = UngroupedDeviceAdapter()

    /** 未分组的设备，加载完成前为 null。 */
    var deviceList: List<DeviceInfo>? = null
        private set

    override fun setupActionBar(actionBar: ActionBar, container: View) {
        super.setupActionBar(actionBar, container)
        getTitleBar()?.setTitle("新建分组")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = GroupCreateBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        viewBinding.recyclerView.layoutManager = LinearLayoutManager(this)
        viewBinding.recyclerView.adapter = adapter
        adapter.setSelectionListener(GroupCreateSelectionChange(adapter, this))
        viewBinding.switchView.setOnClickFastListener(GroupCreateSwitchClick(viewBinding, this))
        viewBinding.confirmButton.setOnClickFastListener { createGroup() }
        updateSelectedCount(0)
        loadDevices()
    }

    fun selectAll() {
        // Before the list loads, deviceList is null and nothing gets selected; devices with a null
        // id are skipped.
        adapter.setSelectedIds(deviceList?.mapNotNull { it.id } ?: emptyList())
    }

    fun unselectAll() {
        adapter.setSelectedIds(emptyList())
    }

    fun updateSelectedCount(count: Int) {
        viewBinding.selectedCountText.text = "已选${count}台"
    }

    private fun loadDevices() {
        lifecycleScope.launch {
            // Both requests run concurrently; only the device list is required, because a failed
            // types request just leaves type names null.
            val devicesDeferred = async {
                ServiceLocator.get("device", DeviceApi2::class.java).getDeviceList(groupId = DeviceGroupInfo.noGroupId)
            }
            val typesDeferred = async { ServiceLocator.get(DeviceApi::class.java).getMobileTypes() }
            val devicesResult = devicesDeferred.await()
            val types = typesDeferred.await().dataOrNull()?.data
            val devices = devicesResult.dataOrNull()?.devices
            if (devices == null) {
                ToastUtils.showToastText(devicesResult.errorMessage)
                // On failure deviceList stays null, so selectAll keeps selecting nothing.
                return@launch
            }
            devices.forEach { device ->
                device.mobileTypeName = types?.firstOrNull { it.id == device.payRechargeTypeId }?.name
            }
            // Set before the adapter gets the list, so a select-all right after loading sees the
            // same devices.
            deviceList = devices
            adapter.setContents(devices)
            adapter.notifyDataSetChanged()
        }
    }

    private fun createGroup() {
        val name = viewBinding.nameInput.text.toString().trim()
        // The name is trimmed first, so a name made only of spaces counts as empty.
        if (name.isEmpty()) {
            ToastUtils.showToastText("请输入分组名称")
            return
        }
        // Copied before the coroutine starts, so taps during the requests do not change what is
        // moved.
        val deviceIds = adapter.getSelectedIds().toList()
        lifecycleScope.launch {
            val created = ServiceLocator.get("device", DeviceService::class.java).createGroup(name)
            val groupId = created.dataOrNull()?.get("id")
            // A failed create, or a response without an id, stops here and the screen stays open.
            if (groupId == null) {
                ToastUtils.showToastText(created.errorMessage)
                return@launch
            }
            if (deviceIds.isNotEmpty()) {
                val moved = ServiceLocator.get(DeviceApi::class.java)
                    .changeDeviceGroup(mapOf("device_ids" to deviceIds, "group_id" to groupId))
                // A failed move only shows its message; the group already exists, so the flow goes
                // on to refresh, report success and close.
                if (moved !is ApiResult.Success) {
                    ToastUtils.showToastText(moved.errorMessage)
                }
            }
            // The new group's count comes from the server, not the cache's zero.
            ServiceLocator.get("device", DeviceService::class.java).getAllGroups(forceRefresh = true)
            // Posted only after the refresh call returns.
            EventBus.getDefault().post(LocalGroupChangedEvent())
            ToastUtils.showToastText("创建成功")
            finish()
        }
    }
}
