/*
 * Lets the user choose devices from one device group for an IP-proxy purchase, then passes the
 * chosen devices to the purchase route. The current group lives in a LiveData whose observer
 * updates the header and group list, points the presenter at that group and reloads it. The
 * presenter is given the adapter; after each reload every device is selected unless the group is
 * the default group. Each selection change updates the count text, the select-all switch and the
 * confirm button. The group picker is filled once, after the device service returns the group
 * list.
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
import com.zy16163.cloudphone.commonui.view.LoaderLayout
import com.zy16163.cloudphone.commonui.view.SwitchImageView
import com.zy16163.cloudphone.commonui.view.easyrv.ClassicLoadMoreView
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.ColorRes2
import com.zy16163.cloudphone.core.DeviceService
import com.zy16163.cloudphone.core.ListLoadCallback
import androidx.lifecycle.MutableLiveData as MutableValueLiveData
import com.zy16163.cloudphone.core.ProxyDeviceBatchBinding
import com.alibaba.android.arouter.launcher.ARouter as Router
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.core.StringRes3
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.highlightSpans
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.plugin.device.adapter.ProxyDeviceBatchAdapter
import com.zy16163.cloudphone.plugin.device.presenter.ProxyDevicePresenter
import java.io.Serializable

@Route(path = "/device/ProxyPurchaseDeviceBatchSelectActivity")
class ProxyDeviceBatchActivity : BaseActivity() {
    /**
     * Single source of the current group: every set value reaches showGroup through the observer,
     * so each change triggers a list reload.
     */
    private val selectedGroup = MutableValueLiveData<DeviceGroupInfo>()
    private lateinit var viewBinding: ProxyDeviceBatchBinding
    private lateinit var adapter: ProxyDeviceBatchAdapter
    private lateinit var presenter: ProxyDevicePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewBinding = ProxyDeviceBatchBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        adapter = ProxyDeviceBatchAdapter()
        // The presenter is built around the adapter and must exist before the listeners below
        // refer to it.
        presenter = ProxyDevicePresenter(adapter)

        viewBinding.toggleBtn.setOnClickListener { hideGroupList() }
        viewBinding.recyclerView.apply {
            // With no item animator, selection updates redraw rows without change animations.
            itemAnimator = null
            layoutManager = LinearLayoutManager(this@ProxyDeviceBatchActivity)
            addItemDecoration(SpaceItemDecoration().setSpacing(16.intDpToPx(), 16.intDpToPx()))
            // The switch turns on only when at least one device is selected and the count reaches
            // the presenter's id count. With 5 ids and 5 selected it is on; with 0 ids and 0
            // selected it stays off because of count > 0.
            this@ProxyDeviceBatchActivity.adapter.setSelectionListener { _, _ ->
                val count = this@ProxyDeviceBatchActivity.adapter.getSelectedIds().size
                showSelectedCount(count)
                if (count >= presenter.deviceIds.size && count > 0) {
                    viewBinding.switchAll.isOn = true
                } else {
                    viewBinding.switchAll.isOn = false
                }
                // Confirm is enabled only with at least one selection, so the [0] index in the
                // confirm handler has an element.
                viewBinding.confirmBtn.isEnabled = count > 0
            }
            adapter = this@ProxyDeviceBatchActivity.adapter
            loadMoreView = ClassicLoadMoreView(context)
            setOnLoadMoreListener { presenter.loadMore() }
        }
        viewBinding.loaderLayout.apply {
            setLoadingView(LoaderLayout.LoadingView(this@ProxyDeviceBatchActivity))
            setEmptyView(LoaderLayout.EmptyView(this@ProxyDeviceBatchActivity).apply {
                setDescText("该分组下暂无云手机")
            })
            setErrorView(LoaderLayout.ErrorView(this@ProxyDeviceBatchActivity))
            setRetryCallback { presenter.refresh() }
        }
        viewBinding.switchAll.setOnSwitchChangeListener(object :
            SwitchImageView.OnSwitchChangeListener {
            override fun onSwitchChanged(switchView: View, oldIsOn: Boolean, newIsOn: Boolean) {
                if (newIsOn) {
                    selectAll()
                } else {
                    clearSelection()
                }
            }
        })
        presenter.setListener(object : ListLoadCallback(
            loaderLayout = viewBinding.loaderLayout,
            recyclerView = viewBinding.recyclerView
        ) {
            // The new group's list replaces the old one, so the view scrolls back to the top
            // before the selection rule is applied.
            override fun onRefreshComplete(isEmpty: Boolean, hasMore: Boolean) {
                super.onRefreshComplete(isEmpty, hasMore)
                viewBinding.recyclerView.scrollToPosition(0)
                // Everything is selected after a load, except in the default group
                if (selectedGroup.value?.isDefaultGroup() == true) {
                    clearSelection()
                } else {
                    selectAll()
                }
            }
        })
        viewBinding.confirmBtn.setOnClickFastListener {
            // The first selected device is sent as the main device, and the full list of selected
            // ids goes with it.
            Router.getInstance().build("/purchase/PurchaseProxyActivity")
                .withSerializable(
                    "MAIN_DEVICE_INFO",
                    adapter.getSelectedDevices()[0] as Serializable
                )
                .withSerializable("DEVICE_ID_LIST", adapter.getSelectedIds() as Serializable)
                .navigation(this)
        }

        // Attached before the coroutine starts, so the presenter is ready when the first group
        // value triggers a refresh.
        presenter.attach(this)
        this.lifecycleScope.launch {
            // The observer is registered before the first value is set, so the all-group is shown
            // and loaded once the activity is started, without waiting for the group request.
            selectedGroup.observe(this@ProxyDeviceBatchActivity) {
                showGroup(it)
            }
            selectedGroup.setValue(DeviceGroupInfo.allGroup)
            val result =
                ServiceLocator.getService("device", DeviceService::class.java)
                    .getAllGroups(forceRefresh = false)
            // On either failure kind a toast is shown and the group picker is left unfilled, while
            // the all-group list still loads.
            if (result is ApiResult.Failure) {
                result.code
                ToastUtils.showToastText(result.message)
                return@launch
            }
            if (result is ApiResult.ErrorResult) {
                ApiErrorHelper.getErrorCode(result)
                ToastUtils.showToastText(ApiErrorHelper.getErrorMessage(result))
                return@launch
            }
            // Reaching here assumes the only remaining outcome is Success.
            val groups = (result as ApiResult.Success).data
            viewBinding.groupListView.apply {
                // Mirrors the picker's shown state onto the group name's selected state.
                this.setShowCallback {
                    viewBinding.groupNameText.isSelected = it
                }
                this.setSelectListener {
                    // 切换分组
                    if (selectedGroup.value?.id != it.id) {
                        selectedGroup.setValue(it)
                    }
                }
                this.setGroups(groups, true, "暂不支持购买IP代理")
                // Highlights whichever group is current when the groups arrive.
                this.setSelectedId(selectedGroup.value?.id)
            }
        }
    }

    override fun setupActionBar(actionBar: ActionBar, container: View) {
        super.setupActionBar(actionBar, container)
        // Zero elevation removes the shadow below the action bar.
        actionBar.elevation = 0f
        getTitleBar()?.setTitle("请选择要购买IP代理的设备")
    }

    private fun hideGroupList() {
        // Flips the expanded state, so the group list can open as well as close.
        viewBinding.groupListView.toggleExpanded()
    }

    private fun selectAll() {
        viewBinding.switchAll.isOn = true
        // Selects every id the presenter currently holds.
        adapter.setSelectedIds(presenter.deviceIds)
    }

    private fun clearSelection() {
        // Empties the selection by passing a new empty list.
        adapter.setSelectedIds(ArrayList())
    }

    private fun showGroup(group: DeviceGroupInfo) {
        viewBinding.groupNameText.text = group.name
        viewBinding.groupListView.setSelectedId(group.id)
        // The group id is set before the refresh so that the reload fetches the new group.
        presenter.setDeviceGroupId(group.id)
        presenter.refresh()
    }

    private fun showSelectedCount(count: Int) {
        // The number inside the formatted text is bold, 14dp and accent-coloured; with a count of
        // 3, every "3" in the text gets those spans.
        viewBinding.countText.text = SpannableStringBuilder(
            StringRes3.SELECTED_COUNT.getStringFormatted(count)
        ).highlightSpans(
            count.toString(),
            StyleSpan(Typeface.BOLD),
            AbsoluteSizeSpan(14.intDpToPx()),
            ForegroundColorSpan(ColorRes2.ACCENT.getColor2())
        )
    }
}
