/*
 * Lets the user pick cloud phones to install an APK on; the APK's file name comes from the
 * launching intent. Choosing a group sets selectedGroup, whose observer updates the label, points
 * the presenter at that group and refreshes the device list into the adapter, with paging through
 * load-more. Each selection change in the adapter updates the count text, the select-all switch
 * and the confirm button, and the switch writes back through selectAllDevices or clearSelection.
 * Confirm sends the file name and the selected ids to FileManagerApi.installApk.
 */
package com.zy16163.cloudphone.plugin.device.activity

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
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
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.FileManagerApi
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.ColorRes2
import com.zy16163.cloudphone.core.DeviceService
import com.zy16163.cloudphone.core.InstallDeviceSelectBinding
import com.zy16163.cloudphone.core.ListLoadCallback
import androidx.lifecycle.MutableLiveData as MutableValueLiveData
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.core.StringRes3
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.highlightSpans
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.api.filemanager.data.InstallApkDetail
import com.zy16163.cloudphone.api.filemanager.data.InstallApkParam
import com.zy16163.cloudphone.commonui.view.LoaderLayout
import com.zy16163.cloudphone.commonui.view.SwitchImageView
import com.zy16163.cloudphone.commonui.view.easyrv.ClassicLoadMoreView
import com.zy16163.cloudphone.plugin.device.adapter.InstallDeviceSelectAdapter
import com.zy16163.cloudphone.plugin.device.presenter.InstallDeviceSelectPresenter
import com.zy16163.cloudphone.core.log
import com.zy16163.cloudphone.core.message

@Route(path = "/device/InstallDeviceSelectActivity")
class InstallDeviceSelectActivity : BaseActivity() {
    private lateinit var viewBinding: InstallDeviceSelectBinding
    private lateinit var adapter: InstallDeviceSelectAdapter
    private lateinit var presenter: InstallDeviceSelectPresenter
    /**
     * True until the first refresh completes; every later refresh, such as one caused by a group
     * change, clears the selection.
     */
    private var firstLoad = true
    /**
     * Current group; its observer runs showGroup, so each new value reloads the list. Set to the
     * all-devices group once started, then by the group list.
     */
    private val selectedGroup = MutableValueLiveData<DeviceGroupInfo>()

    override fun setupActionBar(actionBar: ActionBar, container: View) {
        super.setupActionBar(actionBar, container)
        actionBar.elevation = 0f
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewBinding = InstallDeviceSelectBinding.inflate(layoutInflater)
        this.viewBinding = viewBinding
        setContentView(viewBinding.root)

        getTitleBar()?.apply {
            title = "请选择需要安装的云手机"
        }

        // apkFileName is the single file in the install request; packageName goes only to the
        // presenter.
        val apkFileName = intent?.getStringExtra("INSTALL_APK_FILE_NAME")
        val packageName = intent?.getStringExtra("PACKAGE_NAME")
        if (apkFileName == null) {
            finish()
        }

        // Starts the count text at zero; the confirm button's enabled state is set only later, by
        // the selection listener.
        showSelectedCount(0)
        adapter = InstallDeviceSelectAdapter()
        presenter = InstallDeviceSelectPresenter(packageName, adapter)

        viewBinding.groupSelectView.setOnClickListener {
            showGroupPicker()
        }

        viewBinding.deviceRecyclerView.apply {
            // With no item animator, rows rebound on a selection change update without change
            // animations.
            itemAnimator = null
            layoutManager = LinearLayoutManager(this@InstallDeviceSelectActivity)
            addItemDecoration(
                SpaceItemDecoration()
                    .setSpacing(16.intDpToPx(), 16.intDpToPx())
            )
            // Recomputes from the adapter's whole selected-id list rather than from the callback
            // arguments. Example: with 5 ids in presenter.deviceIds, 5 selected turns the switch
            // on and 4 turns it off. With 0 of 0, the switch stays off because the count must be
            // above zero.
            this@InstallDeviceSelectActivity.adapter.setSelectionListener { _, _ ->
                val selectedCount = this@InstallDeviceSelectActivity.adapter.getSelectedIds().size
                showSelectedCount(selectedCount)

                val totalCount = presenter.deviceIds.size
                if (selectedCount >= totalCount && selectedCount > 0) {
                    viewBinding.switchAll.isOn = true
                } else {
                    viewBinding.switchAll.isOn = false
                }

                // Install can only be confirmed with at least one device selected.
                viewBinding.deviceSelectConfirmBtn.isEnabled = selectedCount > 0
            }
            adapter = this@InstallDeviceSelectActivity.adapter
            setLoadMoreView(ClassicLoadMoreView(context))
            // Scrolling to the end asks the presenter for the next page of the current group.
            setOnLoadMoreListener {
                presenter.loadMore()
            }
        }
        val loaderLayout = viewBinding.loaderLayout
        loaderLayout.setLoadingView(LoaderLayout.LoadingView(this))
        loaderLayout.setEmptyView(
            LoaderLayout.EmptyView(this).apply {
                setDescText("该分组下暂无云手机")
            }
        )
        loaderLayout.setErrorView(LoaderLayout.ErrorView(this))
        // Retry from the error view reloads the list from the start.
        loaderLayout.setRetryCallback {
            presenter.refresh()
        }

        // ListLoadCallback drives the loader and list states; this override adds scrolling back to
        // the top and the selection reset.
        presenter.setListener(
            object : ListLoadCallback(
                loaderLayout = viewBinding.loaderLayout,
                recyclerView = viewBinding.deviceRecyclerView
            ) {
                override fun onRefreshComplete(isEmpty: Boolean, hasMore: Boolean) {
                    super.onRefreshComplete(isEmpty, hasMore)
                    viewBinding.deviceRecyclerView.scrollToPosition(0)
                    // Only the first load keeps the current selection; later loads reset it.
                    if (firstLoad) {
                        firstLoad = false
                    } else {
                        clearSelection()
                    }
                }
            }
        )

        // Turning the switch on selects every id the presenter holds; turning it off empties the
        // selection.
        viewBinding.switchAll.setOnSwitchChangeListener(object : SwitchImageView.OnSwitchChangeListener {
            override fun onSwitchChanged(
                switchView: View,
                wasOn: Boolean,
                isOn: Boolean
            ) {
                if (isOn) {
                    selectAllDevices()
                } else {
                    clearSelection()
                }
            }

        })
        viewBinding.deviceSelectConfirmBtn.setOnClickFastListener {
            // Runs in lifecycleScope, so the request is cancelled if the activity is destroyed.
            this.lifecycleScope.launch {
                // One file entry with the intent's file name, sent to the ids selected at the
                // moment of the click.
                val res = ServiceLocator.get<FileManagerApi>().installApk(
                    InstallApkParam(
                        files = listOf(
                            InstallApkDetail(apkFileName)
                        ),
                        deviceIdList = adapter.getSelectedIds()
                    )
                )
                // Failure and ErrorResult are handled alike: log, then toast the message. The
                // screen stays open so the user can try again.
                when (res) {
                    is ApiResult.Failure -> {
                        res.log()
                        ToastUtils.showToastText(res.message)
                    }
                    is ApiResult.ErrorResult -> {
                        res.log()
                        ToastUtils.showToastText(res.message)
                    }
                    is ApiResult.Success -> {
                        // On success the toast is shown and the screen closes.
                        ToastUtils.showToastText("开始安装")
                        finish()
                    }
                }
            }
        }

        // Attached only after its listener and adapter are set up above.
        presenter.attach(this)

        // The block starts once the activity reaches STARTED, so the first group value and the
        // group request wait for that state.
        this.lifecycleScope.launchWhenStarted {
            selectedGroup.observe(this@InstallDeviceSelectActivity) {
                showGroup(it)
            }
            // Triggers the observer above, so the first device load is for the all-devices group,
            // before the group list arrives.
            selectedGroup.setValue(DeviceGroupInfo.allGroup)

            val res = ServiceLocator.get<DeviceService>("device")
                .getAllGroups(forceRefresh = false)
            when (res) {
                is ApiResult.Failure -> {
                    res.log()
                    ToastUtils.showToastText(res.message)
                }

                is ApiResult.ErrorResult -> {
                    res.log()
                    ToastUtils.showToastText(res.message)
                }

                is ApiResult.Success -> {
                    val groups = res.data
                    viewBinding.groupListView.apply {
                        setShowCallback {
                            // The group name's selected state follows whether the group list is
                            // shown.
                            viewBinding.groupNameText.isSelected = it
                        }
                        setSelectListener {
                            // Picking the group that is already current changes nothing, so it
                            // causes no extra refresh and no selection reset.
                            if (selectedGroup.value?.id != it.id) {
                                selectedGroup.setValue(it)
                            }
                        }
                        setGroups(
                            list = groups,
                            authorized = true,
                            authorizedGroupNumber = "暂不支持安装"
                        )
                        // Highlights the current group in the list. This is the all-devices group
                        // unless another was picked before the groups loaded.
                        setSelectedId(selectedGroup.value?.id)
                    }
                }
            }
        }
    }

    private fun selectAllDevices() {
        viewBinding.switchAll.isOn = true
        // Selects the ids the presenter currently holds for this group, including only pages
        // loaded so far.
        adapter.setSelectedIds(
            selectIds = presenter.deviceIds
        )
    }

    private fun clearSelection() {
        // A fresh empty list deselects every row.
        adapter.setSelectedIds(selectIds = mutableListOf())
    }

    private fun showGroup(info: DeviceGroupInfo) {
        viewBinding.groupNameText.text = info.name
        viewBinding.groupListView.setSelectedId(info.id)
        // The group id must be set before refresh so the reload queries the new group.
        presenter.setGroupId(info.id)
        presenter.refresh()
    }

    private fun showGroupPicker() {
        // Opens the group list if closed and closes it if open.
        viewBinding.groupListView.toggleExpanded()
    }

    private fun showSelectedCount(count: Int) {
        // Formats the count into the string resource, then styles the count's digits bold, at 14dp
        // and in the highlight color. Example: count 3 puts a styled "3" in the text.
        viewBinding.selectedCountText.text =
            SpannableStringBuilder(StringRes3.install_selected_count.getStringFormatted(count)).highlightSpans(
                count.toString(),
                StyleSpan(Typeface.BOLD),
                AbsoluteSizeSpan(14.intDpToPx()),
                ForegroundColorSpan(ColorRes2.count_highlight.getColor2())
            )
    }
}
