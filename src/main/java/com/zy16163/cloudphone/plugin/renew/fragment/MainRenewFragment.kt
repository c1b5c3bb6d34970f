/*
 * Shows a device renewal page with one tab per recharge type, where the user picks devices to
 * renew before moving on to the recharge screen. requestDevicesInfo fetches the recharge types and
 * the device list at the same time, puts each device in the group whose payRechargeTypeId matches,
 * and rebuilds the tabs through initTab, with a RenewView in each tab. Only one tab can hold a
 * selection at a time, and that selection drives the count text, the button's enabled state and
 * the navigation. Push events for new devices, transfers and paid orders refresh the page through
 * refreshTask, or set pendingRefresh while the page is hidden so that onVisible can refresh it
 * later. The fragment registers with EventBus in onViewCreated and unregisters in onDestroyView.
 */
package com.zy16163.cloudphone.plugin.renew.fragment

import androidx.lifecycle.lifecycleScope
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.DeviceApi2
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.R
import com.zy16163.cloudphone.core.RechargeListApi
import com.zy16163.cloudphone.core.RenewDeviceGroup
import com.zy16163.cloudphone.core.RenewMainBinding
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.highlightSpans
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.api.push.data.response.ResponseDeviceTransfer
import com.zy16163.cloudphone.api.push.data.response.ResponseNewDevices
import com.zy16163.cloudphone.api.push.data.response.ResponseOrderPaid
import com.zy16163.cloudphone.commonui.view.LoaderLayout
import com.zy16163.cloudphone.commonui.view.MultiTabView
import com.zy16163.cloudphone.plugin.export.BaseFragment
import com.zy16163.cloudphone.plugin.renew.view.RenewView
import com.zy16163.cloudphone.utils.HoldAndFireTask
import kotlinx.coroutines.async
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * MultiTabView calls onTabSelected and onTabUnselected on this fragment, because onViewCreated
 * sets the fragment as its onTabChangeListener.
 */
class MainRenewFragment : BaseFragment(), MultiTabView.TabChangeListener {

    // 消息刷新任务 用于集中管理批量消息事件以避免频繁刷新页面
    private val refreshTask: HoldAndFireTask = HoldAndFireTask(lifecycle) {
        //消息事件有变更则更新界面内容
        requestDevicesInfo()
    }

    override fun onVisible(first: Boolean) {
        super.onVisible(first)
        // The first show refreshes at once with a zero delay. A refresh held back while hidden is
        // also fired on the next show, and the pending flag is then cleared.
        if (first || pendingRefresh) {
            refreshTask.postDelayed(0)
            pendingRefresh = false
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewDevices(event: ResponseNewDevices) {
        if (isVisibleToUser()) {
            // The 500 ms delay goes to refreshTask, which according to its comment gathers a batch
            // of events into one page refresh.
            refreshTask.postDelayed(500)
        } else {
            pendingRefresh = true
        }
    }

    /**
     * Handled the same way as onNewDevices: a delayed refresh when visible, otherwise a pending
     * flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceTransfer(event: ResponseDeviceTransfer) {
        if (isVisibleToUser()) {
            refreshTask.postDelayed(500)
        } else {
            pendingRefresh = true
        }
    }

    /**
     * Handled the same way as onNewDevices: a delayed refresh when visible, otherwise a pending
     * flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOrderPaid(event: ResponseOrderPaid) {
        if (isVisibleToUser()) {
            refreshTask.postDelayed(500)
        } else {
            pendingRefresh = true
        }
    }

    /**
     * Each tab's RenewView gets one of these listeners with that tab's index, so scrolling in a
     * tab that is not selected leaves the header alone. The top background shows only while the
     * list cannot scroll further up, and the header line shows exactly when the background is
     * hidden.
     */
    private inner class TopBgScrollListener(
        private val index: Int,
        private val tabView: MultiTabView
    ) : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (index == tabView.selectedIndex) {
                val topBg: ImageView = viewBinding.renewMainTopBg
                val isAtTop: Boolean = !recyclerView.canScrollVertically(-1)
                topBg.visibility = if (isAtTop) View.VISIBLE else View.GONE
                viewBinding.multiTabView.setHeaderLineVisible(topBg.visibility != View.VISIBLE)
            }
        }
    }

    /**
     * Assigned in onCreateView, so every other member that touches the views must run after it.
     */
    private lateinit var viewBinding: RenewMainBinding

    /**
     * initTab sets this to the tab holding the device with the earliest positive expireTime, and
     * that tab is selected after the tabs are built.
     */
    private var selectedTabIndex: Int = 0
    /**
     * Holds the selection of the single tab that has one. It is null from the start of each
     * refresh until the user selects something.
     */
    private var selectedDevices: List<DeviceInfo>? = null

    /**
     * Holds the groups from the last successful request. onTabSelected looks them up by tab
     * position for analytics.
     */
    private var tabDataList: List<RenewDeviceGroup>? = null

    /**
     * Set by the event handlers while the page is hidden, and cleared in onVisible once the
     * refresh fires.
     */
    private var pendingRefresh = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = RenewMainBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onDestroyView() {
        // Unregistering here matches the register call in onViewCreated, so events stop reaching
        // handlers whose refresh would touch views that are gone.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 配置 多Tab视图
        viewBinding.multiTabView.let { multiTab ->
            multiTab.setScrollableTabs(true)
            multiTab.hideSelectedIndicator()
            multiTab.onTabChangeListener = this
            multiTab.getTabHeader().setTabGravity(TabLayout.GRAVITY_CENTER)
        }

        // 配置 加载提示视图
        viewBinding.loaderLayout.let { loaderLayout ->
            loaderLayout.setLoadingView(LoaderLayout.LoadingView(loaderLayout.context))
            // Retry runs the whole request again, which includes both API calls.
            loaderLayout.setErrorView(LoaderLayout.ErrorView(loaderLayout.context))
                .setRetryCallback { requestDevicesInfo() }
            // The loading view shows until the first request finishes. That request is started by
            // onVisible on the first show.
            loaderLayout.showLoading()
        }

        // 配置 确定按钮
        viewBinding.renewBtn.setOnClickFastListener {
            // Navigation happens only when a context exists and the selection is an ArrayList,
            // which withSerializable can take as a Serializable. With no selection nothing opens.
            context?.let { ctx ->
                (selectedDevices as? ArrayList<DeviceInfo>)?.let { deviceList ->
                    ARouter.getInstance().build("/renew/RenewRechargeActivity")
                        .withSerializable(
                            "DEVICE_INFO_LIST",
                            deviceList
                        )
                        .navigation(ctx)
                }
            }

            // Tracked on every click, even when no navigation happened, with numbers set to 0 when
            // the selection is null.
            ServiceLocator.get(Analytics3::class.java)
                .trackAction(
                    "renew_device_confirm", mapOf(
                        "numbers" to (selectedDevices?.size ?: 0)
                    )
                )
        }

        EventBus.getDefault().register(this)
    }

    /**
     * The button is enabled only when count is above 0. The formatted text and the count's digits
     * go to highlightSpans together with bold, 14 dp size and primary-color spans.
     */
    private fun updateSelectedCount(count: Int) {
        viewBinding.let { view ->
            val hasSelected = count > 0
            view.renewBtn.isEnabled = hasSelected
            view.selectedCountText.text = (SpannableStringBuilder(
                    R.string.renew_device_selected.getStringFormatted(count)
                )).highlightSpans(count.toString(), StyleSpan(Typeface.BOLD), AbsoluteSizeSpan(14.intDpToPx()), ForegroundColorSpan(R.color.primary_color.getColor2()))
        }
    }

    /**
     * Builds one RenewView per group and adds it as a tab when the group has a name. A group
     * without a name still gets a RenewView, but it is never shown.
     */
    private fun initTab(deviceListInfos: List<RenewDeviceGroup>) {
        this.tabDataList = deviceListInfos

        viewBinding.multiTabView.let { view ->
            var year = Long.MAX_VALUE
            deviceListInfos.forEachIndexed { index, deviceGroup ->
                deviceGroup.devices?.forEach { d ->
                    if (d.expireTime in 1..<year) {
                        year = d.expireTime
                        selectedTabIndex = index
                    }
                }
                RenewView(view.context).let { renewView ->
                    renewView.setDataList(deviceGroup)
                    renewView.addOnScrollListener(
                        TopBgScrollListener(
                            index,
                            view
                        )
                    )
                    // Adding a selection clears the lists of every other tab, so devices from
                    // different recharge types are never chosen together. The fragment's selection
                    // is then read again from this tab.
                    renewView.setOnSelectedChangedListener { isAdd: Boolean ->
                        if (isAdd) {
                            // 非当前页的选择都取消
                            repeat(deviceListInfos.size) {
                                if (it != index) {
                                    (view.getContentViewOrNull(it) as? RenewView)?.resetList()
                                }
                            }
                        }
                        (view.getContentViewOrNull(index) as? RenewView)?.let { rv ->
                            selectedDevices = rv.getSelectedList()
                            updateSelectedCount(selectedDevices!!.size)
                        }
                    }
                    // When this tab's selection is cleared, the count and the selection are read
                    // again from it.
                    renewView.setOnSelectedClearListener {
                        (view.getContentViewOrNull(index) as? RenewView)?.let { rv ->
                            selectedDevices = rv.getSelectedList()
                            updateSelectedCount(selectedDevices!!.size)
                        }
                    }

                    // A tab's position only counts groups that have a name, which matters for the
                    // index passed to TopBgScrollListener and getContentViewOrNull.
                    deviceGroup.name?.let { title ->
                        val tabView = LayoutInflater.from(view.context)
                            .inflate(R.layout.tab_item, null)
                        tabView.also {
                            if (it is TextView) {
                                it.text = title
                            }
                        }
                        view.appendTab(tabView, renewView)
                    }
                }
            }

            // Posting defers selectTab to a later turn of the view's message queue, after all
            // appends made in this call.
            view.post {
                view.selectTab(selectedTabIndex)
            }
        }
    }

    private fun requestDevicesInfo() {
        // The page resets to loading with an empty selection before the requests start, so the
        // button stays disabled while data is stale.
        viewBinding.loaderLayout.showLoading()
        selectedDevices = null
        updateSelectedCount(0)
        this.lifecycleScope.launchWhenCreated {
            // Both async blocks start before either await, so the two requests run at the same
            // time.
            val rechargeListDeferred = async {
                ServiceLocator.create(RechargeListApi::class.java)
                    .getRechargeListInfo("repay")
            }
            val deviceListDeferred = async {
                ServiceLocator.getNamed("device", DeviceApi2::class.java)
                    .getDeviceList()
            }

            // If either result unwraps to null, the error view shows with a retry, and the
            // existing tabs stay unchanged.
            val rechargeList = ApiErrorHelper.unwrap(rechargeListDeferred.await())
            val deviceList = ApiErrorHelper.unwrap(deviceListDeferred.await())

            if (rechargeList != null && deviceList != null) {
                Logger2.info("MainRenewFragment", "request device list success")
                val tabDataList = mutableListOf<RenewDeviceGroup>().apply {
                    // Every recharge type gives a group even if no device matches. devices is null
                    // when the response has no device list.
                    rechargeList.forEachIndexed { _, rechargeInfo ->
                        val deviceGroup = RenewDeviceGroup()
                        deviceGroup.payRechargeTypeId = rechargeInfo.payRechargeTypeId
                        // A null mobileType becomes an empty string, which is what the analytics
                        // in onTabSelected receive.
                        deviceGroup.mobileType = rechargeInfo.mobileType ?: ""
                        deviceGroup.name = rechargeInfo.name
                        deviceGroup.resourceImageUrl = rechargeInfo.resourceImageUrl
                        deviceGroup.devices =
                            deviceList.devices?.filter { it.payRechargeTypeId == deviceGroup.payRechargeTypeId }
                        add(deviceGroup)
                    }
                }

                // The old tabs are cleared first so that repeated refreshes do not stack duplicate
                // tabs.
                viewBinding.multiTabView.clearTabs()
                initTab(tabDataList)
                viewBinding.loaderLayout.showContent()
            } else {
                viewBinding.loaderLayout.showError()
            }
        }
    }

    /**
     * Highlights the chosen tab's text. It picks the left background for position 0 and the right
     * one for any other position, and shows that background only if the tab's list is already at
     * its top.
     */
    override fun onTabSelected(pos: Int, fromUser: Boolean) {
        super.onTabSelected(pos, fromUser)
        viewBinding.multiTabView.getTabAt(pos)?.customView.also {
            if (it is TextView) {
                it.setTextColor(R.color.primary_color.getColor2())
            }
        }

        viewBinding.renewMainTopBg.setImageResource(
            if (pos == 0) R.drawable.bg_renew_main_top_left else R.drawable.bg_renew_main_top_right
        )
        // If the content at pos is missing or is not a RenewView, the comparison with true fails
        // and the background is hidden.
        viewBinding.renewMainTopBg.visibility =
            if ((viewBinding.multiTabView.getContentViewOrNull(pos) as? RenewView)?.isAtTop() == true) View.VISIBLE else View.GONE
        viewBinding.multiTabView.setHeaderLineVisible(viewBinding.renewMainTopBg.visibility != View.VISIBLE)

        // An empty string is sent for mobile_type and product_id when no group exists at this
        // position.
        ServiceLocator.get(Analytics3::class.java)
            .trackAction(
                "renew_page_show", mapOf(
                    "mobile_type" to (tabDataList?.getOrNull(pos)?.mobileType ?: ""),
                    "product_id" to (tabDataList?.getOrNull(pos)?.payRechargeTypeId ?: "")
                )
            )
    }

    /**
     * Puts the unselected tab's text back to the on-background color, undoing the highlight from
     * onTabSelected.
     */
    override fun onTabUnselected(pos: Int) {
        super.onTabUnselected(pos)
        viewBinding.multiTabView.getTabAt(pos)?.customView.also {
            if (it is TextView) {
                it.setTextColor(R.color.color_on_background.getColor2())
            }
        }
    }
}
