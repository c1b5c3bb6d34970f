/*
 * Lets the user pick cloud phones inside a device group and submit them in one batch change
 * request. onCreate wires the group picker, select-all switch and submit button, then in a
 * coroutine seeds groupLiveData with the all-group value, attaches a BatchChangeFragment built
 * from it, and loads groups into the picker. The fragment reports the total and the selected ids
 * through its result callback; updateSelectionStatus copies them into selectedIds, which the
 * submit button sends. Group changes pass through groupLiveData to updateGroupSelection, which
 * updates the header, the picker and the fragment.
 */
package com.zy16163.cloudphone.plugin.device.activity

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.ActionBar
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.core.ActionBarStyle
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.DeviceService
import com.zy16163.cloudphone.core.DialogHelper
import com.zy16163.cloudphone.core.Logger2
import androidx.lifecycle.MutableLiveData as MutableValueLiveData
import com.zy16163.cloudphone.core.PanelBinding2
import com.zy16163.cloudphone.core.RemoteConfig
import com.alibaba.android.arouter.launcher.ARouter as Router
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.ViewIds
import com.zy16163.cloudphone.core.code
import com.zy16163.cloudphone.core.expandTouchArea
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.message
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.core.getSize
import com.zy16163.cloudphone.plugin.device.fragment.BatchChangeFragment
import com.zy16163.cloudphone.core.errorCode

@Route(path = "/device/BatchChangeActivity")
class BatchChangeActivity : BaseActivity() {

    private val logTag = "BatchChangeActivity"
    /**
     * Null until the coroutine in onCreate creates it, so the safe calls make earlier group or
     * select-all actions do nothing.
     */
    private var fragment: BatchChangeFragment? = null
    // 云手机分组数据
    private val groupLiveData = MutableValueLiveData<DeviceGroupInfo>()
    /**
     * Holds the ids the fragment last reported; the submit request reads this list, so it only
     * reflects what updateSelectionStatus has copied in.
     */
    private val selectedIds = ArrayList<String>()
    /**
     * Assigned in onCreate before setContentView; any helper that runs before that would throw on
     * the lateinit access.
     */
    private lateinit var viewBinding: PanelBinding2

    override fun setupActionBar(actionBar: ActionBar, container: View) {
        super.setupActionBar(actionBar, container)
        actionBar.elevation = 0f
        getTitleBar()?.apply {
            style = ActionBarStyle.DEFAULT
        }
    }

    /**
     * 更新当前选择的分组信息
     */
    private fun updateGroupSelection(info: DeviceGroupInfo) {
        Logger2.e(logTag, "select one group which is ${info.name}")
        viewBinding.run {
            messageView.text = info.name
            // Keeps the picker highlight in step even when the change came from the LiveData seed
            // rather than from the picker itself.
            groupList.setSelectedId(info.id)
        }
        fragment?.setGroupInfo(info)
    }

    /**
     * 切换全选选项
     */
    private fun toggleSelectAll() {
        // Asks for the opposite of the switch's current state; the switch itself is not changed
        // here and only moves when the fragment reports back through updateSelectionStatus.
        val value = !viewBinding.switchImage2.isOn
        Logger2.e(logTag, "click select all button which value is $value")
        fragment?.reloadData(value)
    }

    /**
     * 显示分组数据
     */
    private fun showGroupList() {
        Logger2.e(logTag, "click to show group list")
        viewBinding.groupList.toggleExpanded()
    }

    private fun updateSelectionStatus(total: Int, selectedResult: List<String>) {
        Logger2.e(logTag, "selected status had changed with total=$total and selectedIds=$selectedResult")
        selectedIds.run {
            clear()
            addAll(selectedResult)
        }
        val size = selectedResult.getSize()
        val title = if (selectedResult.isEmpty()) {
            "请选择需要批量更换的云手机"
        } else {
            "已选择${size}个云手机"
        }
        getTitleBar()?.title = title
        viewBinding.run {
            // The total check keeps the switch off for an empty list: total 0 and size 0 gives
            // off, total 5 and size 5 gives on, total 5 and size 3 gives off.
            val isOn = total != 0 && size == total
            switchImage2.isOn = isOn

            titleView.text = "已选云手机${size}台"
            // With nothing selected the button is disabled, so the UI cannot send an empty
            // device_ids list.
            button.isEnabled = size > 0
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = PanelBinding2.inflate(layoutInflater)

        binding.apply {
            frameContainer.setOnClickFastListener { showGroupList() }
            binding.switchImage2.expandTouchArea(16.intDpToPx())
            switchImage2.setOnClickFastListener { toggleSelectAll() }
            button.setOnClickFastListener {
                // The dialog cannot be dismissed with back while the request runs; each of the
                // three result branches dismisses it.
                val dialog = DialogHelper.showLoading(this@BatchChangeActivity, canBack = false)
                dialog.show()
                this@BatchChangeActivity.lifecycleScope.launch {
                    val data = ServiceLocator.create(DeviceApi::class.java)
                        .batchUpdate(mapOf("device_ids" to selectedIds, "keep_data" to binding.switchImage.isOn))
                    when (data) {
                        is ApiResult.ErrorResult -> {
                            val errorCode = data.errorCode
                            val message = data.message
                            Logger2.e(logTag, "change failed, $errorCode, $message")
                            ToastUtils.showToastText(message)
                            dialog.dismiss()
                        }
                        is ApiResult.Failure -> {
                            val code = data.code
                            val msg = data.message
                            Logger2.e(logTag, "change failed, $code, $msg")
                            ToastUtils.showToastText(msg)
                            dialog.dismiss()
                        }
                        is ApiResult.Success -> {
                            val result = data.value
                            // A server message of "ok" is replaced with the local success text;
                            // any other message is shown as received.
                            ToastUtils.showToastText(if (result.msg == "ok") "更换成功" else result.msg)
                            // After a success the app routes to the main screen; failures stay on
                            // this screen so the user can retry.
                            Router.getInstance().build("/main/MainActivity").navigation(this@BatchChangeActivity)
                            dialog.dismiss()
                        }
                    }
                }
            }
        }

        viewBinding = binding

        setContentView(binding.root)
        val globalConfig = ServiceLocator.get(RemoteConfig::class.java)
        globalConfig.syncGroups(
            RemoteConfig.GROUP_DEVICE_CHANGE
        )
        this.lifecycleScope.launchWhenCreated {
            // LiveData delivers to an observer only while its owner is at least started, so the
            // seeded value may reach updateGroupSelection after the fragment below is assigned.
            groupLiveData.observe(this@BatchChangeActivity) { document -> updateGroupSelection(document) }
            groupLiveData.setValue(DeviceGroupInfo.allGroup)
            // Starts with no selection: prompt title, switch off and submit disabled.
            updateSelectionStatus(0, emptyList())

            val fr = supportFragmentManager.beginTransaction()
            fragment = BatchChangeFragment()
            Bundle().also { args ->
                args.putSerializable("GROUP_INFO", groupLiveData.value)
                fragment?.arguments = args
            }
            // Registered before the commit so the fragment's first report already reaches
            // updateSelectionStatus.
            fragment?.setResultCallback { total, selectedResult -> updateSelectionStatus(total, selectedResult) }
            // Replaced, so a fragment restored with the activity does not stay under the new one.
            fr.replace(ViewIds.fragmentContainer, fragment!!)
            fr.commit()

            // On an error or failure only a toast is shown, and the picker gets no groups and no
            // listeners.
            when (val data = ServiceLocator.getService("device", DeviceService::class.java)
                .getAllGroups(forceRefresh = false)) {
                is ApiResult.ErrorResult -> {
                    val message = data.message
                    ToastUtils.showToastText(message)
                }
                is ApiResult.Failure -> {
                    val msg = data.message
                    ToastUtils.showToastText(msg)
                }
                is ApiResult.Success -> {
                    val result = data.value
                    viewBinding.groupList.apply {
                        setShowCallback { viewBinding.messageView.isSelected = it }
                        setSelectListener {
                            // Picking the already selected group is ignored, so the fragment is
                            // not given the same group again.
                            if (groupLiveData.value?.id == it.id)
                                return@setSelectListener
                            groupLiveData.setValue(it)
                        }
                        setGroups(result, true, "暂不支持更换设备")
                        // Re-applies the current selection after the group list is set, so the
                        // seeded all-group stays highlighted.
                        setSelectedId(groupLiveData.value?.id)
                    }
                }
            }
        }
    }

}
