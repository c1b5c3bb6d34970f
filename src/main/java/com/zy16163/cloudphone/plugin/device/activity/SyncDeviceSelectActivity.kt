/*
 * Lets the user pick cloud phones, filtered by device group, to receive a push of the file named
 * in the launching intent. The current group lives in selectedGroupData. Each new value goes to
 * showGroup, which updates the header and group list, passes the group id to the presenter and
 * refreshes the device list that the presenter feeds into the adapter. The adapter's selection
 * listener keeps the count label, the select-all switch and the confirm button in step. Confirming
 * sends the file name and the selected ids to the file manager push call, and a successful push
 * closes the screen.
 */
package com.zy16163.cloudphone.plugin.device.activity

import androidx.lifecycle.lifecycleScope
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.api.filemanager.data.PushFileDetail
import com.zy16163.cloudphone.api.filemanager.data.PushFileParam
import com.zy16163.cloudphone.commonui.view.LoaderLayout
import com.zy16163.cloudphone.commonui.view.SwitchImageView
import com.zy16163.cloudphone.commonui.view.easyrv.ClassicLoadMoreView
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.ColorRes2
import com.zy16163.cloudphone.core.DeviceService
import com.zy16163.cloudphone.core.ListLoadCallback
import androidx.lifecycle.MutableLiveData as MutableValueLiveData
import com.zy16163.cloudphone.core.FileManagerApi
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.core.StringRes3
import com.zy16163.cloudphone.core.SyncDeviceSelectBinding
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.highlightSpans
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.plugin.device.adapter.InstallDeviceSelectAdapter
import com.zy16163.cloudphone.plugin.device.presenter.SyncDeviceSelectPresenter

@Route(path = "/device/SyncDeviceSelectActivity")
class SyncDeviceSelectActivity : BaseActivity() {
    private lateinit var viewBinding: SyncDeviceSelectBinding
    private lateinit var adapter: InstallDeviceSelectAdapter
    private lateinit var presenter: SyncDeviceSelectPresenter

    /**
     * Stays true until the first refresh completes. After that, every refresh clears the
     * selection, so ids picked in one group are not carried into another group's list.
     */
    private var firstLoad: Boolean = true

    /**
     * Observed inside the started coroutine in onCreate. Setting a value there, or from the group
     * list, triggers showGroup and so reloads the devices.
     */
    private val selectedGroupData = MutableValueLiveData<DeviceGroupInfo>()

    override fun setupActionBar(actionBar: ActionBar, container: View) {
        super.setupActionBar(actionBar, container)
        actionBar.setElevation(0.0f)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = SyncDeviceSelectBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        getTitleBar()?.setTitle("请选择需要推送的云手机")
        val fileName = intent?.getStringExtra("FILE_NAME")
        // Without a file name there is nothing to push, so the screen is asked to close.
        if (fileName == null) {
            finish()
        }

        // Shows the zero-count label before the adapter exists, so the text is present before any
        // selection happens.
        updateSelectedCount(0)
        adapter = InstallDeviceSelectAdapter()
        presenter = SyncDeviceSelectPresenter(adapter)

        viewBinding.groupHeader.setOnClickListener { toggleGroupList() }

        viewBinding.deviceRecyclerView.run {
            itemAnimator = null
            layoutManager = LinearLayoutManager(this@SyncDeviceSelectActivity)
            addItemDecoration(SpaceItemDecoration().setSpacing(16.intDpToPx(), 16.intDpToPx()))
            // Runs on every selection change and recomputes everything from the adapter's selected
            // ids rather than tracking deltas.
            this@SyncDeviceSelectActivity.adapter.setSelectionListener { _, _ ->
                val selectedCount = this@SyncDeviceSelectActivity.adapter.getSelectedIds().size
                updateSelectedCount(selectedCount)
                val count = presenter.deviceIds.size
                // The switch is on only when every loaded id is selected and at least one exists.
                // For example, 5 of 5 turns it on, 4 of 5 turns it off, and 0 of 0 leaves it off.
                if (selectedCount >= count && selectedCount > 0)
                    viewBinding.selectAllSwitch.isOn = true
                else
                    viewBinding.selectAllSwitch.isOn = false
                // Pushing needs at least one target device.
                viewBinding.confirmButton.setEnabled(selectedCount > 0)
            }

            setAdapter(this@SyncDeviceSelectActivity.adapter)
            setLoadMoreView(ClassicLoadMoreView(viewBinding.deviceRecyclerView.context))
            setOnLoadMoreListener { presenter.loadMore() }
        }

        viewBinding.loaderLayout.run {
            setLoadingView(LoaderLayout.LoadingView(this@SyncDeviceSelectActivity))
            setEmptyView(LoaderLayout.EmptyView(this@SyncDeviceSelectActivity).apply {
                setDescText("该分组下暂无云手机")
            })
            setErrorView(LoaderLayout.ErrorView(this@SyncDeviceSelectActivity))
            setRetryCallback {
                presenter.refresh()
            }
        }

        presenter.setListener(
            object : ListLoadCallback(loaderLayout = viewBinding.loaderLayout, recyclerView = viewBinding.deviceRecyclerView) {
                override fun onRefreshComplete(isEmpty: Boolean, hasMore: Boolean) {
                    super.onRefreshComplete(isEmpty, hasMore)
                    viewBinding.deviceRecyclerView.scrollToPosition(0)
                    // The first load keeps the current selection; later loads reset it
                    if (firstLoad) {
                        firstLoad = false
                    } else {
                        clearSelection()
                    }
                }
            })

        // Turning the switch on selects the ids the presenter currently holds. Turning it off
        // empties the adapter's selection.
        viewBinding.selectAllSwitch.setOnSwitchChangeListener(object : SwitchImageView.OnSwitchChangeListener {
            override fun onSwitchChanged(v: View, fromUser: Boolean, isOn: Boolean) {
                if (isOn) {
                    selectAllDevices()
                } else {
                    clearSelection()
                }
            }
        })

        // The push request carries exactly one file detail, built from the intent's file name,
        // plus the adapter's selected ids at the moment of the click.
        viewBinding.confirmButton.setOnClickFastListener {
            this.lifecycleScope.launchWhenCreated {
                val filed = ServiceLocator.getService(FileManagerApi::class.java)
                val param = PushFileParam(
                    mutableListOf(PushFileDetail(fileName)),
                    this@SyncDeviceSelectActivity.adapter.getSelectedIds()
                )
                val result = filed.pushFile(param)
                // Failure shows the server message. ErrorResult is reported and shown through
                // ApiErrorHelper. Success toasts and closes, and only this case finishes the
                // activity.
                when (result) {
                    is ApiResult.Failure -> {
                        result.code
                        ToastUtils.showToastText(result.message)
                    }
                    is ApiResult.ErrorResult -> {
                        ApiErrorHelper.report(result)
                        ToastUtils.showToastText(ApiErrorHelper.getMessage(result))
                    }
                    is ApiResult.Success -> {
                        result.data
                        ToastUtils.showToastText("开始推送")
                        finish()
                    }
                }
            }
        }

        // The presenter is attached before the coroutine below triggers its first refresh through
        // showGroup.
        presenter.attach(this)
        this.lifecycleScope.launchWhenStarted {
            // The observer is registered before the first setValue, so the default all-group value
            // reaches showGroup and loads the first device page.
            selectedGroupData.observe(this@SyncDeviceSelectActivity) {
                showGroup(it)
            }
            // The device list starts on the all-group entry while the group list is still being
            // fetched.
            selectedGroupData.setValue(DeviceGroupInfo.allGroup)
            val serviced = ServiceLocator.getService("device", DeviceService::class.java)
            val result = serviced.getAllGroups(forceRefresh = false)
            when (result) {
                is ApiResult.Failure -> {
                    result.code
                    ToastUtils.showToastText(result.message)
                }
                is ApiResult.ErrorResult -> {
                    ApiErrorHelper.report(result)
                    ToastUtils.showToastText(ApiErrorHelper.getMessage(result))
                }
                is ApiResult.Success -> {
                    val allGroups = result.data
                    viewBinding.groupListView.run {
                        // 分组列表显示状态变化时，同步分组名称的选中状态
                        setShowCallback { viewBinding.groupNameView.setSelected(it) }
                        // A value is set only when the picked id differs from the current one.
                        // Re-picking the same group therefore does not reload or clear the list.
                        setSelectListener {
                            if (selectedGroupData.value?.id != it.id) {
                                selectedGroupData.setValue(it)
                            }
                        }
                        setGroups(allGroups, true, "暂不支持推送")
                        // Marks whichever group is current in the newly filled list, which is the
                        // all-group entry unless the user has already changed it.
                        setSelectedId(selectedGroupData.value?.id)
                    }
                }
            }
        }
    }

    /**
     * The group id is passed to the presenter before refresh, so the reload queries the new group.
     * Reversing the order would refresh the old group's list.
     */
    private fun showGroup(group: DeviceGroupInfo) {
        viewBinding.groupNameView.text = group.name
        viewBinding.groupListView.setSelectedId(group.id)
        presenter.updateGroupId(group.id)
        presenter.refresh()
    }

    private fun toggleGroupList() {
        viewBinding.groupListView.toggleExpanded()
    }

    /**
     * Formats the selected_count string with the count, then passes the count's digits to
     * highlightSpans along with bold, 14dp-size and highlight-colour spans. For a count of 3, the
     * span target is "3".
     */
    private fun updateSelectedCount(count: Int) {
        viewBinding.selectedCountText.text =
            (SpannableStringBuilder(StringRes3.selected_count.getStringFormatted(count))).highlightSpans(count.toString(), StyleSpan(Typeface.BOLD), AbsoluteSizeSpan(14.intDpToPx()), ForegroundColorSpan(ColorRes2.highlight.getColor2()))
    }

    /**
     * Only ids the presenter has loaded so far are selected. The switch is set on here as well, so
     * calling this directly leaves the switch consistent with the selection.
     */
    private fun selectAllDevices() {
        viewBinding.selectAllSwitch.isOn = true
        adapter.setSelectedIds(presenter.deviceIds)
    }

    private fun clearSelection() {
        // An empty list resets the adapter's selection.
        adapter.setSelectedIds(ArrayList<String>())
    }
}
