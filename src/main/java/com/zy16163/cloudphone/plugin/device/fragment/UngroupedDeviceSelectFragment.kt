/*
 * Lists the account's ungrouped phones with their type names and adds the ticked ones to the group
 * passed in. Loading fetches the ungrouped devices and the phone types at the same time and joins
 * them by type id. Confirming sends the chosen ids in one group-change request; on success it
 * reloads the group cache, leaves the screen and posts refresh events for the group pages.
 */
package com.zy16163.cloudphone.plugin.device.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.DeviceApi2
import com.zy16163.cloudphone.core.DeviceService
import com.zy16163.cloudphone.core.FragmentUngroupedDeviceSelectBinding
import com.zy16163.cloudphone.core.LocalGroupChangedEvent
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.dataOrNull
import com.zy16163.cloudphone.core.errorMessage
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.plugin.device.adapter.UngroupedDeviceAdapter
import com.zy16163.cloudphone.plugin.export.BaseFragment
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * 选择未分组的设备加入 [groupInfo]，完成后返回分组设备页并刷新。
 */
class UngroupedDeviceSelectFragment() : BaseFragment() {
    // The groupInfo rides in the arguments, so the fragment manager can recreate the fragment.
    constructor(groupInfo: DeviceGroupInfo) : this() {
        arguments = Bundle().apply { putSerializable("GROUP_INFO", groupInfo) }
    }
    /**
     * Read on first use; a fragment built without the GROUP_INFO argument fails here rather than
     * at creation.
     */
    private val groupInfo by lazy { requireArguments().getSerializable("GROUP_INFO") as DeviceGroupInfo }
    private lateinit var viewBinding: FragmentUngroupedDeviceSelectBinding
    private val adapter = UngroupedDeviceAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = FragmentUngroupedDeviceSelectBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding.recyclerView.layoutManager = LinearLayoutManager(context)
        viewBinding.recyclerView.adapter = adapter
        // Runs on every tick or untick and recounts the whole selection; the callback's own
        // arguments are not used.
        adapter.setSelectionListener { _, _ ->
            viewBinding.selectedCountText.text = "已选${adapter.getSelectedIds().size}台"
        }
        viewBinding.confirmButton.setOnClickFastListener { addToGroup() }
        loadDevices()
    }

    private fun loadDevices() {
        // Tied to the view's lifecycle, so the coroutine is cancelled when the view goes and never
        // touches a destroyed binding.
        viewLifecycleOwner.lifecycleScope.launch {
            // The device list and the type list are requested at the same time; the screen waits
            // for both before showing anything.
            val devicesDeferred = async {
                ServiceLocator.get("device", DeviceApi2::class.java).getDeviceList(groupId = DeviceGroupInfo.noGroupId)
            }
            val typesDeferred = async { ServiceLocator.get(DeviceApi::class.java).getMobileTypes() }
            val devicesResult = devicesDeferred.await()
            // A failed type request is tolerated: names just stay null.
            val types = typesDeferred.await().dataOrNull()?.data
            val devices = devicesResult.dataOrNull()?.devices
            // Only a failed device request stops the load; the list and the empty text are then
            // left as they were.
            if (devices == null) {
                ToastUtils.showToastText(devicesResult.errorMessage)
                return@launch
            }
            // A device whose payRechargeTypeId matches no type id gets a null name.
            devices.forEach { device ->
                device.mobileTypeName = types?.firstOrNull { it.id == device.payRechargeTypeId }?.name
            }
            viewBinding.emptyText.visibility = if (devices.isEmpty()) View.VISIBLE else View.GONE
            adapter.setContents(devices)
            adapter.notifyDataSetChanged()
        }
    }

    private fun addToGroup() {
        // Snapshot of the ids taken before the request, so ticks made while it runs do not change
        // what is sent.
        val deviceIds = adapter.getSelectedIds().toList()
        if (deviceIds.isEmpty()) {
            ToastUtils.showToastText("请选择设备")
            return
        }
        viewLifecycleOwner.lifecycleScope.launch {
            val result = ServiceLocator.get(DeviceApi::class.java)
                .changeDeviceGroup(mapOf("device_ids" to deviceIds, "group_id" to groupInfo.id))
            if (result !is ApiResult.Success) {
                ToastUtils.showToastText(result.errorMessage)
                return@launch
            }
            // The group cache is reloaded before the screen is popped and the events are posted.
            ServiceLocator.get("device", DeviceService::class.java).getAllGroups(forceRefresh = true)
            ToastUtils.showToastText("添加成功")
            // The pop is queued by the fragment manager, so both events are posted while this
            // fragment may still be on screen.
            parentFragmentManager.popBackStack()
            EventBus.getDefault().post(GroupContentFragment.ContentRefreshEvent())
            EventBus.getDefault().post(LocalGroupChangedEvent())
        }
    }
}
