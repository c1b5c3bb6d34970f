/*
 * Lets the user pick devices from a paged list, filtered by group, for either a transfer or an
 * authorize flow, and hands the chosen IDs back to the caller. onCreate reads the preselected IDs
 * and the mode from the intent, and builds an adapter and a presenter that share that mode. It
 * then observes selectedGroup, whose first value, DeviceGroupInfo.allGroup, triggers the first
 * refresh through bindGroup. After each refresh, the callback either restores the preselection
 * (first load only) or clears it. The selection listener keeps the count text, the select-all
 * switch and the confirm button in step with the adapter's selected IDs.
 */
package com.zy16163.cloudphone.plugin.device.activity

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.ColorRes2
import com.zy16163.cloudphone.core.DeviceService
import com.zy16163.cloudphone.core.ListLoadCallback
import androidx.lifecycle.MutableLiveData as MutableValueLiveData
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.core.StringRes3
import com.zy16163.cloudphone.core.TransferSelectDeviceBinding
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.core.highlightSpans
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.core.showError
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.commonui.view.LoaderLayout
import com.zy16163.cloudphone.commonui.view.SwitchImageView
import com.zy16163.cloudphone.commonui.view.easyrv.ClassicLoadMoreView
import com.zy16163.cloudphone.commonui.view.easyrv.EasyRecyclerView
import com.zy16163.cloudphone.plugin.device.adapter.TransferDeviceListAdapter
import com.zy16163.cloudphone.plugin.device.presenter.TransferDevicePresenter

/**
 * Registered as an ARouter route, so callers open it by path and pass DEVICE_INFO_LIST and
 * SELECT_TYPE as extras.
 */
@Route(path = "/device/TransferSelectDeviceActivity")
class TransferSelectDeviceActivity : BaseActivity() {
    /**
     * Stays true until the first refresh completes; only that refresh restores the preselected
     * IDs, and every later one clears the selection.
     */
    private var firstLoad = true

    private lateinit var mViewBinding: TransferSelectDeviceBinding
    /**
     * Starts as an ArrayList so onCreate can cast it and append the IDs passed in the intent;
     * after the first load it is replaced by the filtered list.
     */
    private var selectedDeviceIds: List<String> = ArrayList()

    private lateinit var mAdapter: TransferDeviceListAdapter
    private lateinit var mPresenter: TransferDevicePresenter

    override fun setupActionBar(actionBar: ActionBar, container: View) {
        super.setupActionBar(actionBar, container)
        // Zero elevation removes the action bar's shadow above the group header.
        actionBar.setElevation(0f)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = TransferSelectDeviceBinding.inflate(layoutInflater)
        val viewBinding = mViewBinding
        setContentView(viewBinding.root)
        @Suppress("UNCHECKED_CAST")
        val deviceIdList = this.intent?.getSerializableExtra("DEVICE_INFO_LIST") as? List<String>
        // Any value other than "authorize", including a missing extra, falls back to the transfer
        // texts.
        val selectType = this.intent?.getStringExtra("SELECT_TYPE") ?: "transfer"
        if (selectType == "authorize") {
            viewBinding.confirmButton.setText(StringRes3.confirmAuthorize)
            this.getTitleBar()?.setTitle(StringRes3.titleAuthorize.getStringRes())
        } else {
            viewBinding.confirmButton.setText(StringRes3.confirmTransfer)
            this.getTitleBar()?.setTitle(StringRes3.titleTransfer.getStringRes())
        }
        if (deviceIdList != null) {
            (this.selectedDeviceIds as ArrayList<String>).addAll(deviceIdList)
        }

        // The count starts at 0 even when IDs were passed in, because the preselection is applied
        // only once the first page has loaded.
        setSelectedCount(0)

        mAdapter = TransferDeviceListAdapter(selectType)
        // The presenter gets the adapter so that pages it loads go straight into the list, and its
        // deviceIds are what select-all and the preselection filter compare against.
        mPresenter = TransferDevicePresenter(selectType, mAdapter)
        viewBinding.groupButton.setOnClickListener {
            openGroupList()
        }
        viewBinding.recyclerView.run {
            itemAnimator = null
            layoutManager = LinearLayoutManager(this@TransferSelectDeviceActivity)
            addItemDecoration(SpaceItemDecoration().setSpacing(16.intDpToPx(), 16.intDpToPx()))
            mAdapter.setSelectionListener { _, _ ->
                val selected = mAdapter.getSelectedIds().size
                setSelectedCount(selected)

                // The switch turns on only when the selection covers every ID the presenter knows
                // and is non-empty; for example, 3 of 3 turns it on, while 2 of 3 or 0 of 0 leaves
                // it off.
                val fullSize = mPresenter.deviceIds.size
                if (selected >= fullSize && selected > 0) {
                    viewBinding.selectAllSwitch.isOn = true
                } else {
                    viewBinding.selectAllSwitch.isOn = false
                }

                viewBinding.confirmButton.setEnabled(selected > 0)
            }
            setAdapter(mAdapter)
            setLoadMoreView(ClassicLoadMoreView(context))
            setOnLoadMoreListener {
                mPresenter.loadMore()
            }
        }
        val loaderLayout = viewBinding.loaderLayout
        loaderLayout.setLoadingView(LoaderLayout.LoadingView(this))
        val emptyView = LoaderLayout.EmptyView(this)
        emptyView.setDescText("该分组下暂无云手机")
        loaderLayout.setEmptyView(emptyView)
        loaderLayout.setErrorView(LoaderLayout.ErrorView(this))
        loaderLayout.setRetryCallback {
            mPresenter.refresh()
        }
        // The loader layout and recycler view are handed to the callback, so refresh results drive
        // the loading, empty and error states and also reset the selection.
        mPresenter.setListener(DeviceListRefreshPresenter(viewBinding, this, loaderLayout, viewBinding.recyclerView))
        mViewBinding.selectAllSwitch.setOnSwitchChangeListener(object : SwitchImageView.OnSwitchChangeListener {
            override fun onSwitchChanged(view: View, oldState: Boolean, newState: Boolean) {
                // Turning the switch on selects every loaded ID, and turning it off empties the
                // selection.
                if (newState) {
                    selectAll()
                } else {
                    clearSelection()
                }
            }

        })
        viewBinding.confirmButton.setOnClickFastListener {
            val selectedDevices = mAdapter.getSelectedDevices()
            // With nothing selected no extras are added and the screen simply finishes; otherwise
            // the first selected device's name and all selected IDs are written into this
            // activity's intent and returned as the result.
            if (selectedDevices.isNotEmpty()) {
                intent.putExtra("DEVICE_FRONT_NAME", selectedDevices[0].name)
                @Suppress("UNCHECKED_CAST")
                intent.putExtra("DEVICE_INFO_LIST", this.mAdapter.getSelectedIds() as ArrayList<String?>)
                this.setResult(Activity.RESULT_CANCELED, intent)
            }
            this.finish()
        }
        mPresenter.attach(this)
        // Setting selectedGroup while started delivers the value to the observer at once, so
        // bindGroup runs and the list loads before the group fetch below finishes.
        lifecycleScope.launchWhenStarted {
            selectedGroup.observe(this@TransferSelectDeviceActivity) {
                bindGroup(it)
            }
            selectedGroup.setValue(DeviceGroupInfo.allGroup)

            val deviceService: DeviceService = ServiceLocator.getService("device", DeviceService::class.java)
            // forceRefresh = false lets the service answer from data it already holds; on failure
            // only an error is shown, and the group picker is never filled.
            when (val result = deviceService.getAllGroups(forceRefresh = false)) {
                is ApiResult.Failure -> {
                    result.code
                    result.message.showError()
                }
                is ApiResult.ErrorResult -> {
                    ApiErrorHelper.getErrorCode(result)
                    ApiErrorHelper.getErrorMessage(result).showError()
                }
                is ApiResult.Success -> {
                    val deviceGroups = result.data
                    mViewBinding.groupListView.run {
                        setShowCallback { selected ->
                            mViewBinding.groupNameText.isSelected = selected
                        }
                        setSelectListener { group ->
                            // 防止重复切换刷新
                            if (selectedGroup.value?.id != group.id) {
                                selectedGroup.setValue(group)
                            }
                        }
                        // The picker gets a mode-specific notice text ("device authorization not
                        // supported yet" or "device transfer not supported yet").
                        if (selectType == "authorize") {
                            setGroups(deviceGroups, true, "暂不支持设备授权")
                        } else {
                            setGroups(deviceGroups, true, "暂不支持设备转移")
                        }
                        // Marks the group currently shown, normally the initial group set above,
                        // as selected in the freshly filled picker.
                        setSelectedId(selectedGroup.value?.id)
                    }
                }
            }
        }
    }

    private fun setSelectedCount(selectedCount: Int) {
        // The count digits inside the formatted text are made bold, 14dp and highlight-coloured.
        mViewBinding.selectedCountText.text = SpannableStringBuilder(StringRes3.selectedCount.getStringFormatted(selectedCount)).highlightSpans(
            selectedCount.toString(),
            StyleSpan(Typeface.BOLD),
            AbsoluteSizeSpan(14.intDpToPx()),
            ForegroundColorSpan(ColorRes2.highlight.getColor2())
        )
    }

    private fun clearSelection() {
        // Uses an empty list rather than a null one, and the adapter's selection listener then
        // refreshes the count, the switch and the button.
        mAdapter.setSelectedIds(ArrayList())
    }

    /**
     * Holds the group currently shown, and each value set here reloads the list through bindGroup.
     */
    private val selectedGroup: MutableValueLiveData<DeviceGroupInfo> = MutableValueLiveData()

    private fun openGroupList() {
        // The group picker expands or collapses on each tap of the group button.
        mViewBinding.groupListView.toggleExpanded()
    }

    private fun selectAll() {
        mViewBinding.selectAllSwitch.isOn = true
        // Selects only the IDs the presenter has loaded so far, not devices on pages that have not
        // loaded yet.
        mAdapter.setSelectedIds(mPresenter.deviceIds)
    }

    private fun bindGroup(group: DeviceGroupInfo) {
        mViewBinding.groupNameText.text = group.name
        mViewBinding.groupListView.setSelectedId(group.id)
        // The group ID has to be set before refresh so that the reload queries the new group.
        mPresenter.setGroupId(group.id)
        mPresenter.refresh()
    }

    private inner class DeviceListRefreshPresenter(
        private val binding: TransferSelectDeviceBinding,
        private val activity: TransferSelectDeviceActivity,
        layout: LoaderLayout,
        view: EasyRecyclerView
    ) : ListLoadCallback(loaderLayout = layout, recyclerView = view) {
        override fun onRefreshComplete(isEmpty: Boolean, hasMore: Boolean) {
            super.onRefreshComplete(isEmpty, hasMore)
            // Each refresh scrolls back to the top so that a new group's list starts at its first
            // item.
            binding.recyclerView.scrollToPosition(0)
            if (firstLoad) {
                firstLoad = false
                // Keeps only the preselected IDs that appear in the first loaded page; for
                // example, a preselection of [a, b, c] with loaded IDs [a, c, d] leaves [a, c].
                selectedDeviceIds =
                    selectedDeviceIds.filter { mPresenter.deviceIds.contains(it) }
                activity.mAdapter.setSelectedIds(selectedDeviceIds)
            } else {
                // A refresh after the first, from a group switch or a retry, drops the previous
                // selection, since the selected IDs may not belong to the new list.
                activity.clearSelection()
            }
        }
    }
}
