/*
 * Lets the user pick a device group and a set of its devices, then opens the master-control screen
 * with the chosen device IDs. onCreate wires the clicks and reads a remote upper limit on the
 * selection. It then starts a coroutine that observes selectedGroup, installs a
 * BatchControlFragment and loads the groups. The fragment reports each selection change to
 * updateSelectedDevices, which keeps the IDs in selectedIds. A group picked in the list goes into
 * selectedGroup, and its observer applyGroup passes it to the header and the fragment.
 * navigateToMasterControl checks the stored count against both limits before routing.
 */
package com.zy16163.cloudphone.plugin.device.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.core.ActionBarStyle
import com.zy16163.cloudphone.core.ActivityBatchControlBinding
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.DeviceService
import com.zy16163.cloudphone.core.Logger2
import androidx.lifecycle.MutableLiveData as MutableValueLiveData
import com.zy16163.cloudphone.core.RemoteConfig
import com.alibaba.android.arouter.launcher.ARouter as Router
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.component1
import com.zy16163.cloudphone.core.component2
import com.zy16163.cloudphone.core.expandTouchArea
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.core.getSize
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.plugin.device.R
import com.zy16163.cloudphone.plugin.device.fragment.BatchControlFragment
import com.zy16163.cloudphone.core.errorCode
import com.zy16163.cloudphone.core.errorMessage

@Route(path = "/device/BatchControlActivity")
class BatchControlActivity : BaseActivity() {
    private val TAG = "BatchControlActivity"

    /**
     * The observer registered in onCreate calls applyGroup on each assignment, so the header, the
     * list highlight and the fragment follow this value.
     */
    private val selectedGroup = MutableValueLiveData<DeviceGroupInfo>()
    /**
     * Mirrors the fragment's most recent report and is cleared and refilled on every callback
     * rather than merged.
     */
    private val selectedIds = ArrayList<String>()
    private val minSelectCount = 2
    /**
     * Stays unbounded unless remote config supplies a nonzero integer.
     */
    private var maxSelectCount = Int.MAX_VALUE

    /**
     * Assigned only when the coroutine builds the fragment. Until then, applyGroup and
     * toggleSelectAll skip the fragment through the safe call.
     */
    private var fragment: BatchControlFragment? = null

    private fun navigateToMasterControl() {
        Logger2.info(TAG, "click to go batch main control activity")

        // The limit checks use the raw list size. With minSelectCount 2 and one device chosen, the
        // toast shows and nothing is opened.
        if (selectedIds.size < minSelectCount) {
            Logger2.info(TAG, "selected device count less than $minSelectCount")
            ToastUtils.showToastText("请至少选择${minSelectCount}个设备")
            return
        }

        if (selectedIds.size > maxSelectCount) {
            Logger2.info(TAG, "selected device count less than $maxSelectCount")
            ToastUtils.showToastText("最多选择${maxSelectCount}个设备")
            return
        }

        // Empty IDs are dropped only after both count checks have passed, so the routed list can
        // be shorter than the size that was checked.
        val devices = ArrayList<String>()
        selectedIds.forEach {
            if (it.isNotEmpty()) {
                 devices.add(it)
            }
        }

        Logger2.info(TAG, "the selected device ids is $devices")
        ServiceLocator.get(Analytics3::class.java).trackEvent("group_ctrl")
        Router.getInstance().build("/device/MasterControlActivity")
            .withStringArrayList("DEVICE_ID_LIST", devices)
            .navigation(this)
    }

    override fun setupActionBar(actionBar: ActionBar, container: View) {
        super.setupActionBar(actionBar, container)

        actionBar.elevation = 0f
        getTitleBar()?.setStyle(ActionBarStyle.DEFAULT)
    }

    private fun applyGroup(info: DeviceGroupInfo) {
        Logger2.info(TAG, "select one group which is ${info.name}")
        viewBinding.groupName.text = info.name
        viewBinding.groupList.setSelectedId(info.id)
        fragment?.setGroupInfo(info)
    }

    private fun toggleSelectAll() {
        // Asks the fragment for the opposite of the switch's current state. The switch itself
        // changes only when the fragment reports back through updateSelectedDevices.
        val isSelectAll = !viewBinding.selectAll.isOn
        Logger2.info(TAG, "click select all button which value is $isSelectAll")
        fragment?.setSelectAllStatus(isSelectAll)
    }

    private fun showGroupList() {
        Logger2.info(TAG, "click to show group list")
        viewBinding.groupList.toggleExpanded()
    }

    private fun updateSelectedDevices(total: Int, selectedDeviceIds: List<String>) {
        Logger2.info(TAG, "selected status had changed with total=$total and selectedIds=$selectedDeviceIds")

        selectedIds.clear()
        selectedIds.addAll(selectedDeviceIds)

        val selectedDeviceCount = selectedDeviceIds.getSize()
        val tip = if (selectedDeviceIds.isEmpty()) "请选择需要同步批量操作的云手机"
            else "已选择${selectedDeviceCount}个云手机"
        getTitleBar()?.setTitle(tip)

        // With total 5 and 5 selected, the switch turns on. With total 0 and nothing selected, it
        // stays off instead of counting as all selected.
        viewBinding.selectAll.isOn = total != 0 && selectedDeviceCount == total
        viewBinding.selectedCount.text = "已选云手机${selectedDeviceCount}台"
    }

    private lateinit var viewBinding: ActivityBatchControlBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = ActivityBatchControlBinding.inflate(layoutInflater)
        binding.groupContainer.setOnClickFastListener { showGroupList() }

        // Widens the hit area by 16 dp, so the small switch is easier to tap.
        binding.selectAll.expandTouchArea(16.intDpToPx())
        binding.selectAll.setOnClickFastListener { toggleSelectAll() }
        binding.actionBtn.setOnClickFastListener { navigateToMasterControl() }
        this.viewBinding = binding
        setContentView(binding.root)

        // A non-numeric value leaves the limit unbounded. For example, "10" caps the selection at
        // 10, and "0" keeps it unbounded.
        val config = ServiceLocator.get(RemoteConfig::class.java)
            .getString(RemoteConfig.GROUP_BATCH_OPERATION, "synchronous_operation")
        if (config != null) {
            Logger2.info(TAG, "CustomizeGroups: synchronous_operation is $config")
            val value = config.toIntOrNull()
            // 0 means no upper limit
            if (value != null) {
                maxSelectCount = if (value == 0) Int.MAX_VALUE
                    else value
            }
        }

        lifecycleScope.launchWhenCreated {
            selectedGroup.observe(this@BatchControlActivity
            ) { applyGroup(it) }
            // Assigning after observe runs applyGroup. The fragment is still null here, so only
            // the header and the list highlight change.
            selectedGroup.value = DeviceGroupInfo.allGroup
            // Shows the empty-selection title and a zero count before the fragment has reported
            // anything.
            updateSelectedDevices(0, emptyList())

            val fm = supportFragmentManager
            val transaction = fm.beginTransaction()
            val newFragment = BatchControlFragment().apply {
                this@BatchControlActivity.fragment = this
                arguments = Bundle().apply {
                    // The fragment receives the group current at creation time. Later changes
                    // reach it through setGroupInfo in applyGroup.
                    putSerializable("GROUP_INFO", selectedGroup.value)
                }
                // The fragment's selection callback is the only source that updates selectedIds
                // and the select-all switch.
                setOnSelectionChanged(fun(total: Int, selectedDeviceIds: List<String>) {
                    updateSelectedDevices(total, selectedDeviceIds)
                })
            }
            // Replaced, so a fragment restored with the activity does not stay under the new one.
            transaction.replace(R.id.fragment_container, newFragment)
            transaction.commit()

            val deviceService = ServiceLocator.getService(
                "device", DeviceService::class.java)

            // On Failure or ErrorResult, a toast shows the message and the coroutine returns. The
            // group list then stays without groups, while the fragment is already committed.
            val groups = when (val groupsResult = deviceService.getAllGroups(forceRefresh = false)) {
                is ApiResult.Failure -> {
                    val (code, message) = groupsResult
                    ToastUtils.showToastText(message)
                    return@launchWhenCreated
                }
                is ApiResult.ErrorResult -> {
                    val (error, message) = groupsResult.errorCode to groupsResult.errorMessage
                    ToastUtils.showToastText(message)
                    return@launchWhenCreated
                }
                is ApiResult.Success -> groupsResult.data
            }

            val groupView = viewBinding.groupList
            // The group name's selected state tracks whether the list is shown.
            groupView.setShowCallback { isShow ->
                viewBinding.groupName.isSelected = isShow
            }
            groupView.setSelectListener {
                val oldSelectedId = selectedGroup.value?.id

                val newSelectedGroup = it
                val newSelectedId = newSelectedGroup.id

                // Reselecting the current group does not assign the value again, so applyGroup and
                // the fragment reload are not repeated.
                if (oldSelectedId != newSelectedId) {
                    selectedGroup.value = newSelectedGroup
                }
            }
            groupView.setGroups(groups)
            // After the groups are set, the current group is highlighted again, since the earlier
            // applyGroup ran before any groups existed.
            groupView.setSelectedId(selectedGroup.value?.id)
        }
    }
}
