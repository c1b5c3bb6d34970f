/*
 * Shows recharge plans as tabs, one PurchaseView per plan list fetched from ConfirmApiService,
 * with a shared pay bar at the bottom and an optional PriceDialog for picking a quantity. The
 * first time the fragment becomes visible it calls requestPurchaseInfo, which calls initTab;
 * initTab builds the tabs, fills rechargeTypes and then selects a tab through jumpToTab. The tab
 * callbacks look up rechargeTypes by tab index, recolor the headers, swap the top background and
 * reset selections. EventBus handlers, registered only while the view exists, clear or update the
 * current selection after payment, price or stock events.
 */
package com.zy16163.cloudphone.plugin.purchase.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.zy16163.cloudphone.api.data.RechargeInfo
import com.zy16163.cloudphone.api.data.RechargeListInfo
import com.zy16163.cloudphone.api.data.RechargeTypeInfo
import com.zy16163.cloudphone.api.view.PayBottomView
import com.zy16163.cloudphone.commonui.view.LoaderLayout
import com.zy16163.cloudphone.commonui.view.MultiTabView
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.ColorRes
import com.zy16163.cloudphone.core.ConfirmApiService
import com.zy16163.cloudphone.core.DrawableRes
import com.zy16163.cloudphone.core.EmptyMarker
import com.zy16163.cloudphone.core.FragmentMainPurchaseBinding
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.core.MobileTypeConstants
import com.zy16163.cloudphone.core.OrderPayResultEvent
import com.zy16163.cloudphone.core.PriceDialog
import com.zy16163.cloudphone.core.RechargeUnderStockEvent
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.StringRes
import com.zy16163.cloudphone.core.StyleRes
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.makeGone
import com.zy16163.cloudphone.core.onResult
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.core.makeVisible
import com.zy16163.cloudphone.plugin.export.BaseFragment
import com.zy16163.cloudphone.plugin.purchase.view.PurchaseView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainPurchaseFragment : BaseFragment(), MultiTabView.TabChangeListener {

    /**
     * Assigned in onCreateView; any access before that throws.
     */
    private lateinit var viewBinding: FragmentMainPurchaseBinding

    /**
     * Last dialog created from the count view; it stays referenced after it is dismissed, so check
     * isShowing before using it.
     */
    private var purchaseDialog: PriceDialog? = null
    /**
     * Item most recently picked in any tab; cleared by the pay-result and price-difference events,
     * and compared by id in onRechargeUnderStock.
     */
    private var selectedRechargeInfo: RechargeInfo? = null
    /**
     * One entry per fetched list, in response order; cleared and refilled by initTab and read by
     * tab index.
     */
    private val rechargeTypes = mutableListOf<RechargeTypeInfo>()

    /**
     * Tab id requested through switchRechargeType; initTab applies it once the data arrives.
     */
    private var rechargeTypeId: String? = null

    /**
     * Set by initTab. Until then switchRechargeType only stores its arguments.
     */
    private var initialized = false

    /**
     * Run when a requested recharge type id matches no loaded tab.
     */
    private var pendingCallback: (() -> Unit)? = null

    /**
     * One listener per tab that knows its own index. Scrolls in tabs that are not selected are
     * ignored so they do not change the shared header.
     */
    private class TabScrollListener(
        private val tabIndex: Int,
        private val tabs: MultiTabView,
        private val fragment: MainPurchaseFragment
    ) : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (tabIndex != tabs.selectedIndex) {
                return
            }
            with(fragment.viewBinding) {
                val mainTopBg = purchaseMainTopBg
                // canScrollVertically(-1) is false only when the list cannot scroll further up,
                // i.e. it is at the top.
                val isAtTop = !recyclerView.canScrollVertically(-1)
                mainTopBg.isVisible = isAtTop
                // The header line is shown exactly when the top background is hidden.
                purchaseTabs.setHeaderLineVisible(!mainTopBg.isVisible)
            }
        }
    }

    override fun onVisible(first: Boolean) {
        super.onVisible(first)
        // Only the first visibility fetches data; later reloads come from the error view's retry.
        if (first) {
            requestPurchaseInfo()
        }
    }

    override fun onTabSelected(tab: Int, fromUser: Boolean) {
        super.onTabSelected(tab, fromUser)
        viewBinding.run {
            purchaseTabs.getTabAt(tab)?.let {
                (it.customView as? TextView)?.run { setTextColor(ColorRes.selected.getColor2()) }
            }
            val mainTopBg = purchaseMainTopBg
            // Example: if rechargeTypes[tab].mobileType equals MobileTypeConstants.firstType(),
            // topBgFirst is shown. A tab index past the end of rechargeTypes throws here.
            mainTopBg.setImageResource(
                when (rechargeTypes[tab].mobileType) {
                    MobileTypeConstants.firstType() -> DrawableRes.topBgFirst
                    MobileTypeConstants.secondType() -> DrawableRes.topBgSecond
                    else -> DrawableRes.topBgDefault
                }
            )
            val tabContentView = (purchaseTabs.getContentViewOrNull(tab) as? PurchaseView)
            // If the content is missing or is not a PurchaseView, the background is hidden.
            mainTopBg.isVisible = tabContentView?.isAtTop() == true
            purchaseTabs.setHeaderLineVisible(!mainTopBg.isVisible)
            (purchaseTabs.getContentViewOrNull(tab) as? PurchaseView)?.selectPosition(0)

            // Tabs flagged needRefresh by onOrderPayResult are refreshed here, only when they are
            // selected and not already refreshing.
            getSelectedPurchaseView()?.let {
                // 使其他tab中 needRefresh 的 tab 完成价格刷新以及优惠券等可能的下架
                if (!it.isRefreshing() && it.needRefresh) {
                    it.resetSelection()
                    it.autoRefresh()
                }
            }

            // Missing type fields are sent as empty strings.
            ServiceLocator.get(Analytics3::class.java).trackEvent(
                "purchase_page_show", mapOf(
                    "mobile_type" to (getSelectedRechargeType()?.mobileType ?: ""),
                    "product_id" to (getSelectedRechargeType()?.realPayRechargeTypeId ?: "")
                )
            )
        }
    }

    /**
     * Clearing the selection on leave means that coming back starts from the selectPosition(0)
     * done in onTabSelected.
     */
    override fun onTabUnselected(tab: Int) {
        super.onTabUnselected(tab)
        viewBinding.run {
            purchaseTabs.getTabAt(tab)?.let {
                (it.customView as? TextView)?.run {
                    setTextColor(ColorRes.unselected.getColor2())
                }
            }
            (purchaseTabs.getContentViewOrNull(tab) as? PurchaseView)?.resetSelection()
            (purchaseTabs.getContentViewOrNull(tab) as? PurchaseView)?.clearSelection()
        }
    }

    /**
     * getOrNull gives null for an out-of-range index, such as before any tab is selected.
     */
    private fun getSelectedRechargeType() = rechargeTypes.getOrNull(viewBinding.purchaseTabs.selectedIndex)

    private fun getSelectedPurchaseView() = viewBinding.purchaseTabs.getContentViewOrNull(
        viewBinding.purchaseTabs.selectedIndex
    ) as? PurchaseView

    /**
     * Returns the dialog's bar only while the dialog is shown, so callers never update a dismissed
     * dialog.
     */
    private fun getActiveBottomView(): PayBottomView? {
        if (purchaseDialog != null && purchaseDialog!!.isShowing) {
            return purchaseDialog!!.bottomView
        }
        return null
    }

    /**
     * Builds one PurchaseView and one RechargeTypeInfo per list, then selects the requested tab.
     */
    private fun initTab(rechargeInfos: List<RechargeListInfo>) {
        viewBinding.run {
            purchaseBottomView.onSelectedCouponChanged = { rechargeInfo, couponResponse ->
                getSelectedPurchaseView()?.updatePrice(rechargeInfo, couponResponse)
            }
            purchaseTabs.run {
                // Clearing first keeps rechargeTypes limited to the current response.
                rechargeTypes.clear()
                rechargeInfos.forEachIndexed { rechargeIndex, rechargeListInfo ->
                    val purchaseView = PurchaseView(purchaseTabs.context).apply {
                        setDataList(rechargeListInfo)
                        // A picked item goes to the dialog bar (if it is showing) and to the main
                        // bar, and the count-view click handler is set again.
                        setItemSelectListener {
                            selectedRechargeInfo = it
                            getActiveBottomView()?.setData(it)
                            viewBinding.purchaseBottomView.apply {
                                setData(it)
                                countView.setOnClickFastListener {
                                    activity?.let { hostActivity ->
                                        this.makeGone()
                                        purchaseDialog = PriceDialog(hostActivity, getCurrentCount(), getCurrentTotalPrice())
                                        purchaseDialog!!.setOnDismissListener {
                                            viewBinding.purchaseBottomView.setCountAndTotal(
                                                purchaseDialog!!.currentCount,
                                                purchaseDialog!!.currentTotalPrice
                                            )
                                            viewBinding.purchaseBottomView.makeVisible()
                                        }
                                        purchaseDialog!!.setSelectedCouponListener(viewBinding.purchaseBottomView.onSelectedCouponChanged)
                                        purchaseDialog!!.show()
                                    }
                                }
                            }
                        }
                        // this@run is the MultiTabView, which the listener reads for the selected
                        // index.
                        addScrollListener(TabScrollListener(rechargeIndex, this@run, this@MainPurchaseFragment))
                    }
                    rechargeTypes.add(
                        RechargeTypeInfo(
                            id = rechargeListInfo.id,
                            mobileType = rechargeListInfo.mobileType
                        )
                    )
                    // A tab is appended only when the list has a name.
                    rechargeListInfo.name?.let {
                        appendTab(
                            LayoutInflater.from(purchaseTabs.context)
                                .inflate(StyleRes.tabHeaderLayout, null).apply {
                                    (this as? TextView)?.let { textView ->
                                        textView.text = it
                                    }
                                },
                            purchaseView
                        )
                    }
                }
                // With no requested id, an empty id matches nothing, so jumpToTab falls back to
                // the first tab and runs any pending callback.
                jumpToTab(rechargeTypeId ?: "")
                initialized = true
            }
        }
    }

    /**
     * Always stores the id and callback. Before initialization it returns, and initTab applies
     * them later. Afterwards, a known id switches tabs and an unknown id only runs the callback,
     * leaving the current tab in place.
     */
    fun switchRechargeType(rechargeTypeId: String, callback: (() -> Unit)?) {
        this@MainPurchaseFragment.rechargeTypeId = rechargeTypeId
        pendingCallback = callback
        if (!initialized) return
        // Because the id is checked here, jumpToTab's not-found branch is not reached from this
        // path.
        if (rechargeTypes.map { it.id }.contains(this.rechargeTypeId)) {
            jumpToTab(this.rechargeTypeId!!)
        } else {
            pendingCallback?.invoke()
        }
    }

    private fun jumpToTab(rechargeTypeId: String) {
        // Example: ids ["a","b"] with "b" selects index 1; "c" gives -1, which runs the callback
        // and selects index 0.
        var selected = rechargeTypes.map { it.id }.indexOf(rechargeTypeId)
        if (selected < 0) {
            pendingCallback?.invoke()
            Logger2.info("MainPurchaseFragment", "doJumpTab - recharge type: $rechargeTypeId not found, fragment has not initialized")
            // 无法搜索到目标 rechargeTypeId tab, 则选中第一个 tab
            selected = 0
        }
        // Posting delays the selection until the current main-thread work, such as appending tabs
        // in initTab, has finished.
        MainThreadDispatcher.getMainHandler().post {
            viewBinding.purchaseTabs.selectTab(selected)
        }
    }

    private fun requestPurchaseInfo() {
        viewBinding.purchaseLoader.showLoading()
        // launchWhenStarted suspends the block while the lifecycle is below STARTED.
        lifecycleScope.launchWhenStarted {
            ServiceLocator.getService(ConfirmApiService::class.java).getRechargeListInfo("pay").onResult(
                { rechargeInfos ->
                    if (rechargeInfos.isNotEmpty()) {
                        initTab(rechargeInfos)
                        viewBinding.purchaseLoader.showContent()
                    }
                },
                { code, msg ->
                    Logger2.error("MainPurchaseFragment", "get recharge list info error, code: $code, msg: $msg")
                    // The error view's retry, set in onViewCreated, calls this method again.
                    viewBinding.purchaseLoader.showError()
                }
            )
        }
    }

    /**
     * After a payment the selection is cleared and the current tab refreshes. Then every tab, the
     * current one included, is flagged so that it refreshes when it is next selected. Nothing
     * happens if the current tab is already refreshing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOrderPayResult(orderPayResultEvent: OrderPayResultEvent) {
        Logger2.info(
            "MainPurchaseFragment", "onOrderPayResult ${orderPayResultEvent.payResult}"
        )
        selectedRechargeInfo = null
        viewBinding.run {
            purchaseBottomView.setData(null)
            getSelectedPurchaseView()?.let {
                if (!it.isRefreshing()) {
                    it.resetSelection()
                    it.autoRefresh()
                    // 刷新一次当前 tab 后把其他 tab 的 needRefresh 全部置为 true, 只有选中其他 tab 时才真正去刷新
                    for (i in 0 until viewBinding.purchaseTabs.tabCount) {
                        (viewBinding.purchaseTabs.getContentViewOrNull(i) as? PurchaseView)?.needRefresh = true
                    }
                }
            }
        }
    }

    /**
     * Same reset as after payment, but other tabs are not flagged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRechargePriceDifferent(event: EmptyMarker) {
        selectedRechargeInfo = null
        viewBinding.run {
            purchaseBottomView.setData(null)
            getSelectedPurchaseView()?.let {
                if (!it.isRefreshing()) {
                    it.resetSelection()
                    it.autoRefresh()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRechargeUnderStock(event: RechargeUnderStockEvent) {
        Logger2.info("MainPurchaseFragment", "selected recharge under stock, event is $event")
        // Acts only when the event concerns the item currently selected. The stock is written into
        // that item, into the list and into both bars.
        if (event.rechargeTypeId == selectedRechargeInfo?.id) {
            selectedRechargeInfo?.stock = event.stock
            getSelectedPurchaseView()?.setSelectedRecharge(event.rechargeTypeId, event.stock)

            // A positive stock means some units are still left, so the user is told the amount is
            // limited.
            if (event.stock > 0) {
                ToastUtils.showToast(StringRes.stockLimited)
            }

            viewBinding.purchaseBottomView.setData(selectedRechargeInfo, event.stock)
            getActiveBottomView()?.setData(selectedRechargeInfo, event.stock)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        viewBinding = FragmentMainPurchaseBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    /**
     * Registering here and unregistering in onDestroyView keeps the event handlers from touching
     * viewBinding when no view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        viewBinding.run {
            purchaseTabs.run {
                setScrollableTabs(true)
                hideSelectedIndicator()
                onTabChangeListener = this@MainPurchaseFragment
                getTabHeader().setTabGravity(TabLayout.GRAVITY_CENTER)
            }
            purchaseLoader.run {
                setLoadingView(LoaderLayout.LoadingView(context))
                // Retry reruns the whole fetch, including showing the loading view.
                setErrorView(LoaderLayout.ErrorView(context)).setRetryCallback {
                    requestPurchaseInfo()
                }
            }
        }
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
}
