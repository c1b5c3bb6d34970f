/*
 * Drives a device preview home screen: toolbar icons, an action-menu popup, a top-news marquee bar
 * and a child container that holds either a pager or a grid preview fragment. The presenter
 * reports group and sort choices back through the view interface. A group choice fetches top news
 * once, fetches device counts if the LiveData has not delivered them yet, and then applies the
 * display mode. The display mode is read from preferences when saved, or derived from the cloud
 * phone count, and a choice made in the mode popup is persisted. Top news arrives on group
 * selection or through EventBus, and is cleared by removal events or by a delayed handler message
 * at its end time.
 */
package com.zy16163.cloudphone.plugin.device.fragment

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.api.push.data.response.ResponseTopNews
import com.zy16163.cloudphone.api.push.data.response.ResponseTopNewsRemoved
import com.zy16163.cloudphone.api.resource.data.TopNews
import com.zy16163.cloudphone.commonui.dialog.RelativePopupWindow
import com.zy16163.cloudphone.commonui.view.CompatTextView
import com.zy16163.cloudphone.core.AccountProvider
import com.zy16163.cloudphone.core.ActionBarStyle
import com.zy16163.cloudphone.core.ActivityHelper
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.BaseViewHolder
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.DeviceCountUtils
import com.zy16163.cloudphone.core.DeviceCounter
import com.zy16163.cloudphone.core.DeviceService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe as EventSubscribe
import com.zy16163.cloudphone.core.ExclusiveService
import com.zy16163.cloudphone.core.FragmentPreviewHomeBinding
import com.zy16163.cloudphone.core.ItemLayoutIds
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.MarqueeItemBinding
import com.zy16163.cloudphone.core.MenuItem
import com.zy16163.cloudphone.core.PopupDisplayModeBinding
import com.zy16163.cloudphone.core.PopupGridBinding
import com.zy16163.cloudphone.core.PopupHelper
import com.zy16163.cloudphone.core.RechargeType
import com.alibaba.android.arouter.launcher.ARouter as Router
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SharedPrefs
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.TopNewsService
import com.zy16163.cloudphone.core.ViewIds
import com.zy16163.cloudphone.core.dp
import com.zy16163.cloudphone.core.getDrawable2
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.plugin.device.presenter.PreviewHomePresenter
import com.zy16163.cloudphone.plugin.export.BaseFragment
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.ThreadMode
import com.zy16163.cloudphone.core.getMessage

/**
 * Implements PreviewHomeView so the presenter can call back into onSortSelected, onGroupSelected
 * and clearViews.
 */
class PreviewHomeFragment: BaseFragment(), PreviewHomePresenter.PreviewHomeView {
    companion object {
        /**
         * The what-code of the delayed message that clears the news bar; showTopNews and
         * clearTopNewsIfMatches remove messages by this code, so a newer news item cancels the
         * pending clear of the older one.
         */
        val REFRESH_MESSAGE_WHAT = 1
    }
    /**
     * Assigned in onCreateView; reading it before then throws, so the handler, popups and news
     * code all assume the view exists.
     */
    private lateinit var viewBinding: FragmentPreviewHomeBinding
    /**
     * True once a mode has been read from preferences or chosen in the mode popup; while false,
     * applyDisplayMode recomputes the mode from the device count on every call.
     */
    private var hasSavedDisplayMode = false
    /**
     * Latest device counts, seeded from the LiveData value in onAttach and replaced by each
     * emission or by the direct fetch in onGroupSelected; the menu actions gate on it.
     */
    private var deviceList: DeviceCounter? = null
    /**
     * Set only by a LiveData emission or a successful direct fetch; while false, each group
     * selection requests the counts itself.
     */
    private var deviceListReady = false
    private var presenter: PreviewHomePresenter? = null
    /**
     * Together with the height, this is the baseline for onConfigurationChanged, e.g. 360x640
     * rotated to 640x360 differs and reapplies the mode.
     */
    private var lastScreenWidthDp = 0
    private var lastScreenHeightDp = 0
    /**
     * Set before the request is made, so top news is fetched at most once per fragment instance
     * however many groups are chosen; later news comes only through EventBus.
     */
    private var topNewsRequested = false
    /**
     * Id of the news item on screen, compared against removal events; null when the bar is empty
     * or was cleared by the timer.
     */
    private var currentTopNewsId: String? = null
    /**
     * Last sort chosen; used as the fallback when showGridFragment or showPagerFragment receives
     * null, so mode and group changes keep the sort.
     */
    private var sortKey: String? = null
    /**
     * Emptied by clearViews, which runs from onDestroyView and from the presenter.
     */
    private val viewCache = mutableMapOf<Int, View>()
    private val tag = "PreviewHomeFragment"
    // -1: not chosen yet, 0: single (pager) mode, 1: multi (grid) mode
    private var displayMode = -1
    /**
     * Starts as the all-groups entry; its id is passed as GROUP_ID to every preview fragment
     * created.
     */
    private var selectedGroup = DeviceGroupInfo.allGroup
    /**
     * The popup adapter reads this list directly, so its order is the grid order and an item
     * appended later shows at the end the next time the menu opens; every id needs a branch in
     * dispatchMenuAction.
     */
    private val menuItems = mutableListOf(
        MenuItem("ACTION_BUY", ActionBarStyle.iconBuy, "购买设备"),
        MenuItem("ACTION_BUY_PROXY", ActionBarStyle.iconBuyProxy, "购买IP代理"),
        MenuItem("ACTION_UPLOAD", ActionBarStyle.iconUpload, "文件上传"),
        MenuItem("ACTION_GROUP", ActionBarStyle.iconGroup, "分组管理"),
        MenuItem("ACTION_MODE", ActionBarStyle.iconDisplayMode, "显示模式"),
        MenuItem("ACTION_RENEW", ActionBarStyle.iconRenew, "批量续费"),
        MenuItem("ACTION_REBOOT", ActionBarStyle.iconReboot, "批量重启"),
        MenuItem("ACTION_RESTORE", ActionBarStyle.iconRestore, "批量恢复出厂"),
        MenuItem("ACTION_CHANGE_DEVICE", ActionBarStyle.iconChangeDevice, "批量更换设备")
    )
    /**
     * Bound to the main looper so the clear can touch views; onDestroyView removes its messages so
     * none runs against a destroyed view.
     */
    private val refreshHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == REFRESH_MESSAGE_WHAT) {
                viewBinding.newsContainer.removeAllViews()
                currentTopNewsId = null
            }
        }
    }

    /**
     * Fetches the server's operate list in lifecycleScope; failures and error results are logged
     * and toasted through one lambda, and a success with a non-null display list may append the
     * control item.
     */
    private fun updatePopupMenuItemList() {
        lifecycleScope.launch {
            val api = ServiceLocator.get(DeviceApi::class.java)
            val ret = api.getOperateList()
            val errRunnable = {
                    code: Int, msg: String? ->
                Logger2.d(tag, "get operate list failure with code=$code, msg=$msg")
                ToastUtils.showToastText(msg)
            }
            when (ret) {
                is ApiResult.Failure -> {
                    errRunnable(ret.code, ret.getMessage())
                }
                is ApiResult.ErrorResult -> {
                    errRunnable(ApiErrorHelper.getErrorCode(ret), ApiErrorHelper.getErrorMessage(ret))
                }
                else -> {
                    // Results that are neither Failure nor ErrorResult are treated as Success
                    // here.
                    val operateList = (ret as ApiResult.Success).data.display
                    // A null display list leaves the menu unchanged and shows no toast.
                    if (operateList != null) {
                        Logger2.d(tag, "get opterate list success with operateList is $operateList")
                        // The control item is appended only when the server lists sync_operate.
                        // It is appended at most once, however often this method runs.
                        if (operateList.contains("sync_operate") && menuItems.none { it.id == "ACTION_CONTROL" }) {
                            menuItems.add(MenuItem("ACTION_CONTROL", ActionBarStyle.iconControl, "批量控制"))
                        }
                    }
                }
            }
        }
    }

    override fun onVisible(first: Boolean) {
        super.onVisible(first)
        // The exclusive icon is refreshed on every show but the first.
        if (!first) {
            updateExclusiveIcon()
        }
    }

    /**
     * Seeds the counts with the LiveData's current value but leaves deviceListReady false; only an
     * emission marks it ready. The observer and the EventBus registration are both undone in
     * onDetach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val liveData = ServiceLocator.get("device", DeviceService::class.java).getDeviceCountLiveData()
        this.deviceList = liveData.value
        liveData.observe(this) { deviceList: DeviceCounter ->
            this.deviceList = deviceList
            this.deviceListReady = true
        }
        EventBus.getDefault().register(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Logger2.d(tag, "on configuration changed, " + newConfig.screenWidthDp + "x" + newConfig.screenHeightDp)
        val screenWidthDp = newConfig.screenWidthDp
        // Reapplies the mode only when width or height actually changed, so other configuration
        // changes do not replace the child fragment.
        if (this.lastScreenWidthDp != screenWidthDp || this.lastScreenHeightDp != newConfig.screenHeightDp) {
            this.lastScreenWidthDp = screenWidthDp
            this.lastScreenHeightDp = newConfig.screenHeightDp
            applyDisplayMode()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates without a parent; the top padding below pushes the content under the status
        // bar.
        viewBinding = FragmentPreviewHomeBinding.inflate(inflater)
        val root = viewBinding.root
        val statusBarHeight = ActivityHelper.getStatusBarHeight(context)
        root.setPadding(
            root.paddingLeft,
            statusBarHeight,
            root.paddingRight,
            root.paddingBottom
        )
        viewBinding.groupIcon.setOnClickFastListener {
            presenter?.showGroupMenu()
        }
        viewBinding.sortIcon.setOnClickFastListener {
            presenter?.showSortMenu()
        }
        viewBinding.exclusiveIcon.setOnClickFastListener {
            context?.apply {
                ServiceLocator.get(ExclusiveService::class.java).openService(this)
            }
        }
        viewBinding.menuIcon.setOnClickFastListener {
            ServiceLocator.get(Analytics3::class.java).trackAction("device_menu_click")
            showMenuPopup()
        }
        // Built after inflation because the presenter takes the binding; a new presenter is
        // created each time the view is created.
        val uiPresenter = PreviewHomePresenter(this, lifecycleScope, viewBinding)
        uiPresenter.onAttach(this.requireContext())
        this.presenter = uiPresenter
        updateExclusiveIcon()
        // Runs on every view creation; the none check in the success branch keeps the control item
        // from being added twice.
        updatePopupMenuItemList()
        return viewBinding.root
    }

    override fun onDestroyView() {
        // Pending news clears are dropped before the view goes away, since the handler touches
        // viewBinding.
        this.refreshHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
        clearViews()
    }

    override fun onDetach() {
        // Mirrors onAttach: the EventBus registration and the count observer are both removed
        // here.
        EventBus.getDefault().unregister(this)
        ServiceLocator.get("device", DeviceService::class.java).getDeviceCountLiveData().removeObservers(this)
        super.onDetach()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // The default is the current displayMode, -1 on a fresh instance, so a stored value is
        // detected by the result not being -1.
        this.displayMode = SharedPrefs.of("device_display_config")
            .getInt("mode", this.displayMode)
        this.hasSavedDisplayMode = (this.displayMode != -1)
        // Records the starting screen size so the first onConfigurationChanged compares against
        // real values rather than 0.
        this.lastScreenWidthDp = resources.configuration.screenWidthDp
        this.lastScreenHeightDp = resources.configuration.screenHeightDp
    }

    override fun clearViews() {
        this.viewCache.clear()
    }

    /**
     * Stores the key so later mode or group changes reuse it, then rebuilds the current preview
     * with it.
     */
    override fun onSortSelected(sortKey: String) {
        this.sortKey = sortKey
        showSortedPreview(sortKey)
    }

    /**
     * Updates the group label, then loads top news and counts before applying the mode, so an
     * automatic mode choice sees current counts.
     */
    override fun onGroupSelected(groupInfo: DeviceGroupInfo) {
        this.selectedGroup = groupInfo
        viewBinding.groupIcon.text = groupInfo.name
        lifecycleScope.launch {
            // Started before the count request so both can be in flight at once; it yields null
            // when news was already requested, which skips showTopNews.
            val d: Deferred<ApiResult<TopNews>?> = async {
                if (topNewsRequested) {
                    return@async null
                }
                topNewsRequested = true
                // The news endpoint version follows the account type: "v2" for V2 accounts,
                // otherwise "v1".
                val v = if (ServiceLocator.get(AccountProvider::class.java).isV2()) "v2" else "v1"
                return@async ServiceLocator.get(TopNewsService::class.java).getTopNews(v)
            }
            if (!deviceListReady) {
                val d2 = async {
                    val service = ServiceLocator.get("device", DeviceService::class.java)
                    return@async service.getDeviceCount()
                }
                val result = d2.await()
                // deviceList takes whatever getData returns, even on failure; ready stays false
                // then, so the next group selection retries the fetch.
                deviceList = ApiErrorHelper.getData(result)
                if (ApiErrorHelper.isSuccess(result)) {
                    deviceListReady = true
                } else {
                    ToastUtils.showToastText(ApiErrorHelper.getErrorMessage(result))
                }
            }
            // News is shown only for a successful result; failures are silent.
            d.await()?.also {
                if (ApiErrorHelper.isSuccess(it)) {
                    showTopNews(ApiErrorHelper.getData(it))
                }
            }
            // Runs even when the count fetch failed, in which case an automatic mode is computed
            // from whatever deviceList holds.
            applyDisplayMode()
        }
    }

    /**
     * Replaces the container content with a new grid fragment for the selected group; a non-null
     * argument overrides the stored sort key.
     */
    private fun showGridFragment(sortKey: String?) {
        Logger2.d(tag, "show grid fragment")
        val fragment = GridPreviewFragment()
        val bundle = Bundle()
        bundle.putString("GROUP_ID", selectedGroup.id)
        bundle.putString("SORT_KEY", sortKey ?: this.sortKey)
        fragment.arguments = bundle
        childFragmentManager.beginTransaction()
            .replace(ViewIds.previewContainer, fragment)
            .commit()
    }

    /**
     * Same as showGridFragment but with a pager fragment; each call creates a new instance, so
     * switching rebuilds the preview.
     */
    private fun showPagerFragment(i: String?) {
        Logger2.d(tag, "show pager fragment")
        val fragment = PagerPreviewFragment()
        val bundle = Bundle()
        bundle.putString("GROUP_ID", selectedGroup.id)
        bundle.putString("SORT_KEY", i ?: this.sortKey)
        fragment.arguments = bundle
        childFragmentManager.beginTransaction()
            .replace(ViewIds.previewContainer, fragment)
            .commit()
    }

    /**
     * With no saved mode the count decides, e.g. 3 cloud phones gives 0 (pager) and 4 gives 1
     * (grid). Any mode other than 0 or 1 shows nothing.
     */
    private fun applyDisplayMode() {
        if (!this.hasSavedDisplayMode) {
            displayMode = if (DeviceCountUtils.getCloudPhoneCount(deviceList) <= 3) 0 else 1
        }
        if (this.displayMode == 0) {
            showPagerFragment(null)
        } else if (this.displayMode == 1) {
            showGridFragment(null)
        }
    }

    /**
     * Builds a focusable popup 16dp narrower than the root, with menu items in a 4-column grid,
     * placed just under the menu icon; the icon stays selected while the popup is open.
     */
    private fun showMenuPopup() {
        val windowWidth = viewBinding.root.width - 16.dp
        val popupWindowViewBinding: PopupGridBinding = PopupGridBinding.inflate(layoutInflater)
        val popupWindow = PopupWindow(popupWindowViewBinding.root, windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        PopupHelper.applyPopupStyle(popupWindow)
        val recyclerView = popupWindowViewBinding.recyclerView
        recyclerView.itemAnimator = null
        recyclerView.setLayoutManager(GridLayoutManager(recyclerView.context, 4, RecyclerView.VERTICAL, false))
        recyclerView.adapter = object : RecyclerView.Adapter<BaseViewHolder>() {
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): BaseViewHolder {
                val itemLayoutId = ItemLayoutIds.menuGridItem
                val root = LayoutInflater.from(parent.context).inflate(itemLayoutId, parent, false)
                return BaseViewHolder(root)
            }

            override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                val activityAction = menuItems[position] ?: return
                val tracker = holder.itemView as CompatTextView
                tracker.text = activityAction.title
                tracker.setDrawableTop(getDrawable2(activityAction.iconRes))
                // The popup is passed along so each handled action can dismiss it.
                holder.setOnClickListener { view: View -> this@PreviewHomeFragment.dispatchMenuAction(activityAction, popupWindow) }
            }

            override fun getItemCount(): Int {
                return menuItems.size
            }
        }
        recyclerView.addItemDecoration(
            SpaceItemDecoration().setSpacing(12.dp, 12.dp, 0.dp, 0.dp)
        )
        // The window y of the icon plus its height is the icon's bottom edge, e.g. top 100px and
        // height 48px give 148px; with TOP gravity the popup then starts 8dp below that.
        val loc = IntArray(2)
        viewBinding.menuIcon.getLocationInWindow(loc)
        val offsetY = loc[1] + viewBinding.menuIcon.height
        popupWindow.showAtLocation(
            viewBinding.menuIcon,
            Gravity.TOP or Gravity.CENTER_HORIZONTAL,
            0,
            (offsetY + 8.dp)
        )
        popupWindow.setOnDismissListener {
            viewBinding.menuIcon.setSelected(false)
        }
        viewBinding.menuIcon.setSelected(true)
    }

    /**
     * Most branches record an analytics action, run the action and then dismiss the popup; an
     * unknown id is only logged and the popup stays open.
     */
    private fun dispatchMenuAction(activityAction: MenuItem, popupWindow: PopupWindow) {
        when (activityAction.id) {
            "ACTION_BUY" -> {
                ServiceLocator.get(Analytics3::class.java)
                    .trackAction("device_menu_purchase_click")
                EventBus.getDefault().post(RechargeType())
                popupWindow.dismiss()
                return
            }
            "ACTION_BUY_PROXY" -> {
                openProxyPurchase()
                popupWindow.dismiss()
                return
            }
            "ACTION_UPLOAD" -> {
                ServiceLocator.get(Analytics3::class.java).trackAction("doc_upload")
                openFileManager()
                popupWindow.dismiss()
                return
            }
            "ACTION_GROUP" -> {
                Router.getInstance().build("/device/GroupMainActivity").navigation(context)
                ServiceLocator.get(Analytics3::class.java).trackEvent("group_management", mapOf("type" to "0"))
                popupWindow.dismiss()
                return
            }
            "ACTION_MODE" -> {
                ServiceLocator.get(Analytics3::class.java)
                    .trackAction("device_menu_display_mode_click")
                // The mode popup is anchored to the root, so it stays up after the menu popup is
                // dismissed.
                showDisplayModePopup()
                popupWindow.dismiss()
                return
            }
            "ACTION_RENEW" -> {
                ServiceLocator.get(Analytics3::class.java).trackAction("device_menu_renew_click")
                openBatchRenew()
                popupWindow.dismiss()
                return
            }
            "ACTION_REBOOT" -> {
                ServiceLocator.get(Analytics3::class.java)
                    .trackAction("device_menu_restart_click")
                openBatchOperation("reboot")
                popupWindow.dismiss()
                return
            }
            "ACTION_RESTORE" -> {
                ServiceLocator.get(Analytics3::class.java).trackAction("device_menu_reset_click")
                openBatchOperation("restore")
                popupWindow.dismiss()
                return
            }
            "ACTION_CHANGE_DEVICE" -> {
                openBatchChange()
                popupWindow.dismiss()
                return
            }
            "ACTION_CONTROL" -> {
                ServiceLocator.get(Analytics3::class.java).trackAction("group_ctrl")
                openBatchControl()
                popupWindow.dismiss()
                return
            }
            else -> {
                Logger2.d(tag, "can not find item by " + activityAction.id)
                return
            }
        }
    }

    /**
     * The proxy purchase, upload, renewal and device change paths gate on the exclusive device
     * count and toast instead of navigating when it is 0.
     */
    private fun openProxyPurchase() {
        if (DeviceCountUtils.getExclusiveCount(deviceList) == 0) {
            ToastUtils.showToastText("您暂无购买云机，请先购买专属云手机")
        } else {
            Router.getInstance().build("/device/ProxyPurchaseDeviceSelectActivity")
                .navigation(context)
        }
    }

    private fun openFileManager() {
        if (DeviceCountUtils.getExclusiveCount(deviceList) == 0) {
            ToastUtils.showToastText("您暂无购买云机，请先购买专属云手机")
        } else {
            Router.getInstance().build("/filemanager/FileManagerActivity").navigation(context)
        }
    }

    private fun openBatchRenew() {
        if (DeviceCountUtils.getExclusiveCount(deviceList) == 0) {
            ToastUtils.showToastText("您暂无购买云机，请先购买专属云手机")
        } else {
            Router.getInstance().build("/device/BatchRenewActivity").navigation(context)
        }
    }

    /**
     * Reboot and restore share one screen, chosen by the ACTION extra; unlike the exclusive-count
     * actions, this gates on the cloud phone count.
     */
    private fun openBatchOperation(str: String) {
        if (DeviceCountUtils.getCloudPhoneCount(deviceList) == 0) {
            ToastUtils.showToastText("您暂无购买云机，请先购买专属云手机")
        } else {
            Router.getInstance().build("/device/BatchOperationActivity").withString("ACTION", str)
                .navigation(context)
        }
    }

    private fun openBatchControl() {
        if (DeviceCountUtils.getCloudPhoneCount(deviceList) == 0) {
            ToastUtils.showToastText("您暂无购买云机，请先购买专属云手机")
        } else {
            Router.getInstance().build("/device/BatchControlActivity").navigation(context)
        }
    }

    /**
     * Marks the current mode as selected, and refuses with a toast when there are no cloud phones.
     * Either button persists the mode and sets hasSavedDisplayMode, even when re-picking the
     * current mode, which ends automatic selection from then on.
     */
    private fun showDisplayModePopup() {
        if (DeviceCountUtils.getCloudPhoneCount(deviceList) == 0) {
            ToastUtils.showToastText("您暂无购买云机，请先购买专属云手机")
            return
        }
        val windowWidth = viewBinding.root.width - 16.dp
        val popupDisplayModeBinding = PopupDisplayModeBinding.inflate(layoutInflater)
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, the same height used by the menu popup.
        val popupWindow =
            RelativePopupWindow(popupDisplayModeBinding.root, windowWidth, -2, true)
        popupDisplayModeBinding.modePager.isSelected = this.displayMode == 0
        popupDisplayModeBinding.modeGrid.isSelected = this.displayMode == 1
        popupDisplayModeBinding.modePager.setOnClickFastListener({
            // The child fragment is rebuilt and the choice tracked only when the mode actually
            // changes.
            if (displayMode != 0) {
                displayMode = 0
                ToastUtils.showToastText("已切换至单图模式")
                showPagerFragment(null)
                ServiceLocator.get(Analytics3::class.java).trackEvent("device_menu_display_mode_choose", mapOf("mode" to 0))
            }
            SharedPrefs.of("device_display_config").put("mode", displayMode)
            hasSavedDisplayMode = true
            popupWindow.dismiss()
        })
        popupDisplayModeBinding.modeGrid.setOnClickFastListener({
            if (displayMode != 1) {
                displayMode = 1
                ToastUtils.showToastText("已切换至多图模式")
                showGridFragment(null)
                ServiceLocator.get(Analytics3::class.java).trackEvent("device_menu_display_mode_choose", mapOf("mode" to 1))
            }
            SharedPrefs.of("device_display_config").put("mode", displayMode)
            hasSavedDisplayMode = true
            popupWindow.dismiss()
        })
        popupWindow.show(
            viewBinding.root,
            RelativePopupWindow.VerticalPosition.ALIGN_BOTTOM,
            RelativePopupWindow.HorizontalPosition.CENTER,
            0,
            (-8).dp
        )
    }

    private fun openBatchChange() {
        if (DeviceCountUtils.getExclusiveCount(deviceList) == 0) {
            ToastUtils.showToastText("您暂无购买云机，请先购买专属云手机")
        } else {
            Router.getInstance().build("/device/BatchChangeActivity").navigation(context)
        }
    }

    /**
     * A null item does nothing and leaves any current bar. Otherwise it replaces the bar's
     * content, starts the marquee and schedules a clear at the item's end time.
     */
    private fun showTopNews(topNews: TopNews?) {
        Logger2.d(tag, "update top news, content: ${topNews?.content}")
        if (topNews != null) {
            viewBinding.newsContainer.removeAllViews()
            val marqueeItemBinding = MarqueeItemBinding.inflate(
                layoutInflater,
                viewBinding.newsContainer,
                true
            )
            marqueeItemBinding.tvMarqueeText.text = topNews.content
            marqueeItemBinding.tvMarqueeText.startMarquee()
            // The close icon removes only the view; currentTopNewsId and the scheduled clear stay
            // as they are.
            marqueeItemBinding.ivMarqueeIcon.setOnClickFastListener({ view: View? ->
                viewBinding.newsContainer.removeView(
                    marqueeItemBinding.getRoot()
                )
            })
            currentTopNewsId = topNews.id
            // Only the latest item's end time counts; the older pending clear is dropped.
            this.refreshHandler.removeMessages(REFRESH_MESSAGE_WHAT)
            // endTime is in seconds and converted to milliseconds, e.g. an end 60s from now gives
            // 60000ms; a past end time gives a negative delay, which Handler treats as zero.
            val delay = topNews.endTime * 1000 - System.currentTimeMillis()
            refreshHandler.sendEmptyMessageDelayed(REFRESH_MESSAGE_WHAT, delay)
        }
    }

    /**
     * Does nothing while the mode is still -1; the sort stored in onSortSelected is then used when
     * the mode is first applied.
     */
    private fun showSortedPreview(sort: String?) {
        if (displayMode == 0) {
            showPagerFragment(sort)
        } else if (displayMode == 1) {
            showGridFragment(sort)
        }
    }

    private fun updateExclusiveIcon() {
        // Called from onCreateView and on every show but the first, so a change in account status
        // shows up when the screen returns.
        viewBinding.exclusiveIcon.visibility =
            if (ServiceLocator.get(AccountProvider::class.java).isExclusiveUser()) View.VISIBLE else View.GONE
    }

    /**
     * Delivered on the main thread because the handler changes views.
     */
    @EventSubscribe(threadMode = ThreadMode.MAIN)
    fun onTopNewsRemoved(event: ResponseTopNewsRemoved) {
        clearTopNewsIfMatches(event.id)
    }

    @EventSubscribe(threadMode = ThreadMode.MAIN)
    fun onTopNewsUpdate(event: ResponseTopNews) {
        showTopNews(event.topNews)
    }

    /**
     * Clears only when the ids match, e.g. showing "a" and an event for "b" changes nothing; a
     * null id matches only when no news id is stored.
     */
    private fun clearTopNewsIfMatches(removedId: String?) {
        if (removedId == currentTopNewsId) {
            viewBinding.newsContainer.removeAllViews()
            currentTopNewsId = null
            this.refreshHandler.removeMessages(REFRESH_MESSAGE_WHAT)
        }
    }
}
