/*
 * Hosts a batch reboot or factory-restore screen whose mode comes from the "ACTION" intent extra.
 * A BatchOperationFragment holds the device selection and reports it through updateSelectionHint,
 * which updates the title and enables the action button. The chosen group flows through
 * groupInfoLiveData into showGroupInfo, which updates the title, the group list and the fragment.
 * The coroutine in onCreate registers that observer, seeds the all-devices group before the
 * fragment reads it, then loads groups from DeviceService to fill the group list.
 */
package com.zy16163.cloudphone.plugin.device.activity

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.ActionBar
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.core.ActionBarStyle
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.BatchOperationBinding
import com.zy16163.cloudphone.core.DeviceService
import androidx.lifecycle.MutableLiveData as MutableValueLiveData
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.ViewIds
import com.zy16163.cloudphone.core.getSize
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.plugin.device.BatchMan
import com.zy16163.cloudphone.plugin.device.fragment.BatchOperationFragment
import com.zy16163.cloudphone.core.handle

@Route(path = "/device/BatchOperationActivity")
class BatchOperationActivity : BaseActivity() {
    /**
     * Assigned at the end of view setup in onCreate, before the coroutine and any callback that
     * reads it.
     */
    private lateinit var viewBinding: BatchOperationBinding
    /**
     * Holds the currently shown group; it starts as DeviceGroupInfo.allGroup and changes only
     * through the group list's select listener.
     */
    private val groupInfoLiveData = MutableValueLiveData<DeviceGroupInfo>()

    private var action: String? = null
    private var fragment: BatchOperationFragment? = null

    override fun setupActionBar(actionBar: ActionBar, container: View) {
        super.setupActionBar(actionBar, container)
        // Elevation 0 removes the bar's shadow.
        actionBar.elevation = 0F
        getTitleBar()?.setStyle(ActionBarStyle.DEFAULT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        action = intent.getStringExtra("ACTION")
        if (action.isNullOrEmpty()) {
            finish()
        }
        val binding = BatchOperationBinding.inflate(layoutInflater)
        // Any action other than "reboot" or "restore" leaves the button without a label, and
        // clicks then match neither branch below.
        binding.actionBtn.text = when (action) {
            "reboot" -> "批量重启"
            "restore" -> "批量恢复出厂"
            else -> null
        }
        binding.actionBtn.setOnClickFastListener {
            // With no fragment attached yet the list is empty and the click does nothing.
            val list = fragment?.currentSelectedIds() ?: ArrayList<String>()
            if (list.isNotEmpty()) {
                // For selected ids ["a","b"] this map holds number 2 and devices "a,b"; the same
                // map is sent with both the choose and confirm events.
                val map = hashMapOf<String, Any>(
                    "number" to list.getSize(),
                    "devices" to list.joinToString(separator = ",")
                )
                if (action == "reboot") {
                    ServiceLocator.get<Analytics3>().trackAction("restart_device_choose_click", map)
                    // The lambda records the confirm event and closes this screen; when BatchMan
                    // calls it is decided inside BatchMan.
                    BatchMan.goReboot(this, list) {
                        ServiceLocator.get<Analytics3>().trackAction("restart_confirm", map)
                        finish()
                    }
                } else if (action == "restore") {
                    ServiceLocator.get<Analytics3>().trackAction("reset_device_choose_click", map)
                    BatchMan.goRestore(this, list) {
                        ServiceLocator.get<Analytics3>().trackAction("reset_confirm", map)
                        finish()
                    }
                }
            }
        }
        // The clear button calls clearSelection, which only toggles the group list's expanded
        // state.
        binding.clearBtn.setOnClickListener { clearSelection() }
        viewBinding = binding
        setContentView(binding.root)
        this.lifecycleScope.launch {
            // LiveData delivers to this observer only once the activity is at least started, so
            // showGroupInfo first runs after the fragment below has been assigned.
            groupInfoLiveData.observe(this@BatchOperationActivity, ::showGroupInfo)
            groupInfoLiveData.setValue(DeviceGroupInfo.allGroup)
            // After recreation the fragment manager restores the old fragment, so the new activity
            // instance must re-register its selection callback instead of adding a second
            // fragment.
            val restored = supportFragmentManager.findFragmentById(ViewIds.fragmentContainer) as? BatchOperationFragment
            if (restored != null) {
                fragment = restored
                restored.setSelectionCallback(::updateSelectionHint)
                restored.notifySelectedIds()
            } else supportFragmentManager.beginTransaction()
                .add(ViewIds.fragmentContainer, BatchOperationFragment().also {
                    fragment = it
                    it.arguments = Bundle().also { bd ->
                        bd.putSerializable("GROUP_INFO", groupInfoLiveData.value)
                    }
                    it.setSelectionCallback(::updateSelectionHint)
                    it.notifySelectedIds()
                })
                .commit()
            // only the second argument is passed; the first keeps its default
            when (val result = ServiceLocator.getService("device", DeviceService::class.java).getAllGroups(forceRefresh = false)) {
                is ApiResult.ErrorResult -> {
                    ApiErrorHelper.handle(result)
                    ToastUtils.showToastText(ApiErrorHelper.message(result))
                }

                is ApiResult.Failure -> {
                    result.handle()
                    ToastUtils.showToastText(result.message)
                }

                is ApiResult.Success -> {
                    val targetList = result.data
                    viewBinding.groupList.setShowCallback {
                        // The title's selected state mirrors whether the group list is shown.
                        viewBinding.title.isSelected = it
                    }
                    viewBinding.groupList.setSelectListener {
                        // Reselecting the current group is ignored, so the fragment is not
                        // reloaded needlessly.
                        if (groupInfoLiveData.value?.id != it.id) {
                            groupInfoLiveData.setValue(it)
                        }
                    }
                    viewBinding.groupList.setGroups(targetList)
                    // Marks the current group in the freshly filled list, since it may already
                    // have changed before the groups arrived.
                    viewBinding.groupList.setSelectedId(groupInfoLiveData.value?.id)
                }
            }
        }
    }

    private fun showGroupInfo(info: DeviceGroupInfo) {
        viewBinding.title.text = info.name
        viewBinding.groupList.setSelectedId(info.id)
        fragment?.setDeviceGroup(info)
    }

    /**
     * With three ids the title becomes "已选择3个云手机" and the button is enabled; a null or empty
     * selection shows the prompt and disables it.
     */
    private fun updateSelectionHint(selection: List<String>?) {
        if (selection.isNullOrEmpty()) {
            getTitleBar()?.title = "请选择需要批量操作的云手机"
        } else {
            getTitleBar()?.title = "已选择${selection.getSize()}个云手机"
        }
        viewBinding.actionBtn.isEnabled = !selection.isNullOrEmpty()
    }

    private fun clearSelection() {
        viewBinding.groupList.toggleExpanded()
    }
}
