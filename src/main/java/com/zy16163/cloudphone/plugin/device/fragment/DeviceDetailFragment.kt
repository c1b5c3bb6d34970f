/*
 * Shows one cloud device's detail screen: a header with name and authorization badge, a live
 * snapshot, the remaining time and a four-column grid of action items. The device starts from the
 * fragment arguments and is then replaced by getDeviceDetail results, which refreshDetailTask
 * fetches on becoming visible and after several EventBus events. A main-looper Handler repaints
 * the header, snapshot, time and menu every five seconds and re-posts itself, so one
 * scheduleRefresh call starts the loop and onInvisible ends it. Menu clicks pass checkMenuAllowed
 * and container-status gates before routing to other screens or calling DeviceApi. Push handlers
 * patch the shared deviceInfo in place.
 */
package com.zy16163.cloudphone.plugin.device.fragment

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zy16163.cloudphone.core.ActivityHelper
import com.zy16163.cloudphone.core.AccountProvider
import com.zy16163.cloudphone.core.Analytics2
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.AppForegroundEvent
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.BaseViewHolder
import com.zy16163.cloudphone.core.ClickCallback
import com.zy16163.cloudphone.core.ColorRes2
import com.zy16163.cloudphone.core.ContainerStatus
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.DeviceDetailEvent
import com.zy16163.cloudphone.core.DeviceInfoConverter
import com.zy16163.cloudphone.core.isAccredited
import com.zy16163.cloudphone.core.DialogHelper
import com.zy16163.cloudphone.core.DrawableIds
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.ExclusiveService
import com.zy16163.cloudphone.core.FragmentDeviceDetailBinding
import com.zy16163.cloudphone.core.ItemLayoutIds
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.MenuItem
import com.zy16163.cloudphone.core.QiyukfService
import com.zy16163.cloudphone.core.RemoteConfig
import com.alibaba.android.arouter.launcher.ARouter as Router
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.core.StringRes3
import org.greenrobot.eventbus.Subscribe
import com.zy16163.cloudphone.core.TimeFormatter
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.copyToClipboard
import com.zy16163.cloudphone.core.errorCode
import com.zy16163.cloudphone.core.errorMessage
import com.zy16163.cloudphone.core.failureMessage
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.getDrawableWithContext
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.isError
import com.zy16163.cloudphone.core.isLogUploaded
import com.zy16163.cloudphone.core.orEmptyString
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.api.device.data.DeviceDetailInfo
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.api.push.data.response.ResponseDeviceExpired
import com.zy16163.cloudphone.api.push.data.response.ResponseDeviceInfo
import com.zy16163.cloudphone.api.push.data.response.ResponseDeviceStatus
import com.zy16163.cloudphone.api.push.data.response.ResponseOrderPaid
import com.zy16163.cloudphone.api.push.data.response.ResponsePushReconnected
import com.zy16163.cloudphone.commonui.view.CompatTextView
import com.zy16163.cloudphone.plugin.device.BatchMan
import com.zy16163.cloudphone.plugin.export.BaseFragment
import com.zy16163.cloudphone.utils.ApkChannelUtil
import com.zy16163.cloudphone.utils.HoldAndFireTask
import java.io.File
import java.io.Serializable
import org.greenrobot.eventbus.ThreadMode

/**
 * The host supplies expiredCallback, which runs on the back button, on an expiry push for this
 * device and on server code 40005, so the host decides how the screen is left.
 */
class DeviceDetailFragment : BaseFragment() {
    /**
     * Assigned in onCreateView; any use before that throws, including the failure branch of
     * refreshDeviceDetailInfo.
     */
    private lateinit var viewBinding: FragmentDeviceDetailBinding;

    /**
     * Null until onViewCreated or a toggle event sets it, and most actions silently return while
     * it is null. A successful detail fetch replaces the whole object, while status pushes mutate
     * fields of the current one.
     */
    private var deviceInfo: DeviceDetailInfo? = null;

    private var expiredCallback: ClickCallback? = null;

    /**
     * Nothing in this class resets it, so the abnormal-state toast in handleDeviceOpError appears
     * at most once per fragment instance.
     */
    private var errorShown = false;
    /**
     * Set only when the snapshot error toast is actually shown, so earlier failed checks are
     * retried on later snapshot errors.
     */
    private var snapshotErrorShown = false;

    /**
     * Null until onCreateView, which is why updateMenuItems uses safe calls and can change
     * menuItems before any adapter exists.
     */
    private var menuAdapter: RecyclerView.Adapter<BaseViewHolder>? = null;

    override fun clearViews() {
        views2.clear();
    }

    private val TAG2 = "DeviceDetailFragment";

    /**
     * The first visit fetches at once. Later visits wait 500 ms before fetching.
     */
    override fun onVisible(first: Boolean) {
        Logger2.d(TAG2, "on visible, first visible: $first");
        if (first) {
            refreshDetailTask.postDelayed(0);
        } else {
            refreshDetailTask.postDelayed(500);
        }
    }

    /**
     * Only pending repaint messages are removed, which stops the five-second loop until
     * scheduleRefresh posts again. An in-flight detail request is left running.
     */
    override fun onInvisible() {
        refreshHandler.removeMessages(refreshMessageWhat);
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        EventBus.getDefault().register(this);
    }


    override fun onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Runs after onCreateView, so viewBinding is ready. Missing or wrongly typed arguments leave
     * deviceInfo null, and updateHeader and handleDeviceOpError then return early.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val device = arguments?.getSerializable("DEVICE_INFO") as? DeviceInfo
        val snapshotFile = arguments?.getSerializable("SNAPSHOT_FILE") as? File;
        if (device != null) {
            deviceInfo = DeviceInfoConverter.convert(device, DeviceDetailInfo::class.java)
        }
        if (snapshotFile != null) {
            viewBinding.snapshotView.setSnapshotFile(snapshotFile);
        }
        updateHeader();
        handleDeviceOpError();
    }

    /**
     * Adapter positions are indices into this list. updateMenuItems inserts the root item at index
     * 4, shifting the last three items. With the root item present the order is play, renew,
     * reboot, restore, root, resetting, change, proxy: eight items, two rows of four.
     */
    private val menuItems = mutableListOf(
        MenuItem("ACTION_RUNPAGE", DrawableIds.ic_play, "进入设备"),
        MenuItem("ACTION_RENEW", DrawableIds.ic_renew, "续费"),
        MenuItem("ACTION_REBOOT", DrawableIds.ic_reboot, "重启"),
        MenuItem("ACTION_RESTORE", DrawableIds.ic_restore, "恢复出厂"),
        MenuItem("ACTION_RESETTING", DrawableIds.ic_resetting, "一键新机"),
        MenuItem("ACTION_CHANGE", DrawableIds.ic_change, "更换设备"),
        MenuItem("ACTION_PROXY", DrawableIds.ic_proxy, "IP代理"),
    );

    /**
     * A single instance whose title and icon are rewritten in place. updateMenuItems finds it with
     * indexOf on this same object, so it must not be replaced by a new MenuItem.
     */
    private val rootMenuItem = MenuItem(
        "ACTION_ROOT",
        DrawableIds.ic_root_open,
        "ROOT开启"
    );

    /**
     * Insertion index for the root item. It stays valid because the seven fixed items are never
     * removed.
     */
    private var rootMenuPosition = 4;

    /**
     * Does nothing. It is passed as the second button callback of the proxy purchase dialog.
     */
    private fun onIgnoredClick(view: View) {

    }

    /**
     * Launched in the activity's lifecycleScope rather than the fragment's. The log upload runs
     * first and shows a toast on failure or when a log was uploaded. The exclusive service page
     * then opens whatever the upload result was.
     */
    private fun onCustomServiceClick(activity: FragmentActivity, view: View) {
        // check log need to upload
        activity.lifecycleScope.launch {
            val qiyukf = ServiceLocator.getNamed("qiyukf", QiyukfService::class.java);
            val uploadResult = qiyukf.uploadLog();
            if (uploadResult.isError()) {
                ToastUtils.showToastText(uploadResult.failureMessage());
            } else if(uploadResult.isLogUploaded()) {
                ToastUtils.showToastText("已为您自动上传日志");
            }

            val serviceUtils = ServiceLocator.locate(ExclusiveService::class.java);
            serviceUtils.openService(activity, this@DeviceDetailFragment.deviceInfo, "异常描述：设备处于异常状态");
        }
    }

    /**
     * Devices that are not accredited pass every item. Accredited ones are refused renew, change
     * and proxy, with a toast naming the item's title. first() finds the title because all three
     * ids are in menuItems.
     */
    private fun checkMenuAllowed(menuItemId: String): Boolean {
        if (!deviceInfo.isAccredited) {
            return true;
        }

        // 被授权的设备不允许续费、更换、IP代理
        val notAllowedItems = setOf("ACTION_RENEW", "ACTION_CHANGE", "ACTION_PROXY");

        if (notAllowedItems.contains(menuItemId)) {
            val title = menuItems.first { it.id == menuItemId }.title;
            ToastUtils.showToastText("被授权设备暂不支持使用${title}功能");
            return false;
        }

        return true;
    }

    /**
     * A null deviceInfo counts as the default status and is allowed. Every non-default status
     * returns false. The error status opens the customer-service dialog. Other statuses show a
     * toast with their message from errorMessageOf, or open the dialog when it returns null.
     */
    private fun checkContainerReady(): Boolean {
        val nowStatus = deviceInfo?.containerStatus ?: ContainerStatus.defaultStatus();
        if (nowStatus == ContainerStatus.defaultStatus()) {
            return true;
        } else if (nowStatus == ContainerStatus.errorStatus()) {
            showCustomServiceDialog();
            return false;
        } else {
            val errorMsg = ContainerStatus.errorMessageOf(nowStatus);
            if (errorMsg != null) {
                ToastUtils.showToastText(StringRes3.text_current_operation_not_allowed.getStringFormatted(errorMsg));
            } else {
                showCustomServiceDialog()
            }
            return false;
        }
    }

    /**
     * Only idle, entering-idle and busy statuses are sent to checkContainerReady. Any other status
     * returns true without a check. Used only by the change-device item.
     */
    private fun checkOperationAllowed(): Boolean {
        val nowStatus = deviceInfo?.containerStatus ?: ContainerStatus.defaultStatus();
        return if (nowStatus == ContainerStatus.idleStatus()
            || nowStatus == ContainerStatus.enteringIdleStatus()
            || nowStatus == ContainerStatus.busyStatus()
        ) {
            checkContainerReady();
        } else true;
    }

    /**
     * Dispatches on the item id string. Play is gated inside openPlayPage. Resetting, reboot,
     * restore, proxy and root use checkContainerReady, change uses checkOperationAllowed, and
     * renew has no container check.
     */
    private fun menuItemClicked(item: MenuItem) {
        if (!checkMenuAllowed(item.id)) {
            return;
        }

        if ("ACTION_RUNPAGE" == item.id) {
            openPlayPage()
        } else if ("ACTION_RESETTING" == item.id) {
            if (!checkContainerReady()) {
                return;
            }

            Router.getInstance().build("/device/DeviceQuickResettingActivity")
                .withString("DEVICE_ID", deviceInfo?.id)
                .navigation(requireContext())
        } else if ("ACTION_REBOOT" == item.id) {
            // Tracked before the readiness check, so clicks that are then refused are still
            // recorded.
            val analytics = ServiceLocator.locate(Analytics3::class.java);
            analytics.trackAction("single_device_restart_click", mapOf("devices" to deviceInfo?.id.orEmpty(), "region" to (deviceInfo?.region.orEmpty()), "container_id" to (deviceInfo?.container.orEmpty())));

            if (!checkContainerReady()) {
                return;
            }

            // If the context is not a BaseActivity, or there is no id, the click does nothing.
            val activity = context as? BaseActivity ?: return;
            val id = deviceInfo?.id ?: return;

            BatchMan.confirmRebootDevice(activity, id) {
                onRebootFinished()
            }
        } else if ("ACTION_RESTORE" == item.id) {
            val analytics = ServiceLocator.locate(Analytics3::class.java);
            analytics.trackAction("single_device_reset_click", mapOf("devices" to deviceInfo?.id.orEmpty(), "region" to (deviceInfo?.region.orEmpty()), "container_id" to (deviceInfo?.container.orEmpty())));

            if (!checkContainerReady()) {
                return;
            }

            val activity = context as? BaseActivity ?: return;
            val id = deviceInfo?.id ?: return;

            // The restoring status is set locally and repainted at once through scheduleRefresh.
            // The next detail fetch or status push overwrites it.
            BatchMan.confirmRestoreDevice(activity, id) {
                // 先手动设置一下状态
                deviceInfo?.containerStatus = ContainerStatus.restoringStatus();
                scheduleRefresh();
            }
        } else if ("ACTION_PROXY" == item.id) {
            if (!checkContainerReady()) {
                return;
            }

            val activity = this.activity ?: return;
            // Local copy so the null check smart-casts; the property itself is a mutable var.
            val deviceInfo = deviceInfo;

            if (deviceInfo != null) {
                // A valid IP agent service opens the proxy config page. Otherwise a dialog offers
                // openPurchaseProxy.
                if (deviceInfo.hasValidIpAgentService()) {
                    Router.getInstance().build("/device/DeviceProxyConfigActivity")
                        .withSerializable("DEVICE_DETAIL_INFO", this.deviceInfo)
                        .navigation(context)
                } else {
                    DialogHelper.createDialog(activity, null, StringRes3.text_proxy_not_buy_title.getStringRes(), StringRes3.text_proxy_not_buy_message.getStringRes(), "取消", this::openPurchaseProxy, this::onIgnoredClick).show();
                }
            }

        } else if ("ACTION_CHANGE" == item.id) {
            if (!checkOperationAllowed()) {
                return;
            }
            // 跳转更换设备页面
            Router.getInstance().build("/device/DeviceChangeActivity")
                .withSerializable("DEVICE_INFO", deviceInfo)
                .navigation(requireContext());
        } else if ("ACTION_RENEW" == item.id) {
            val analytics = ServiceLocator.locate(Analytics3::class.java);
            analytics.trackAction("single_device_renew_click", mapOf("devices" to deviceInfo?.id.orEmpty(), "region" to (deviceInfo?.region.orEmpty()), "container_id" to (deviceInfo?.container.orEmpty())));

            // Renewal takes a list, so the single device is wrapped in a one-element list.
            deviceInfo?.let { device ->
                Router.getInstance().build("/renew/RenewRechargeActivity")
                    .withSerializable("DEVICE_INFO_LIST", arrayListOf(device))
                    .navigation(context);
            }
        } else if ("ACTION_ROOT" == item.id) {
            if (!checkContainerReady()) {
                return;
            }
            val deviceId = deviceInfo?.id ?: return;

            // The operation is the opposite of the root flag read when the coroutine starts. On
            // success the flag is flipped locally and the menu relabeled without waiting for a
            // push. For example, root true sends close; success sets root false, and the item
            // switches to the open title and icon. Failures only show a toast.
            this.lifecycleScope.launch {
                val deviceInfo = deviceInfo ?: return@launch;
                val isOpen = deviceInfo.root;
                val operation = if (isOpen) "close" else "open";
                val api = ServiceLocator.create(DeviceApi::class.java);
                val resp = api.switchRoot(
                    mapOf(
                        "device_ids" to mutableListOf(deviceId),
                        "operation" to operation
                    )
                );

                if (resp is ApiResult.Failure) {
                    val code = resp.code
                    ToastUtils.showToastText(resp.message)
                } else if (resp is ApiResult.ErrorResult) {
                    val code = resp.errorCode()
                    ToastUtils.showToastText(resp.errorMessage())
                } else {
                    (resp as ApiResult.Success).data;
                    // 操作成功后，应刷新deviceInfo.root，并动态更新menuItems的root开关项目，不等待后台，前端UI展示为已处理完成
                    this@DeviceDetailFragment.deviceInfo?.root = !isOpen;
                    updateMenuItems();
                }
            }
        }
    }

    /**
     * The remote-config channel value is a comma list with blank entries dropped. For example,
     * a,,b gives [a, b], and a null value gives an empty list. If the current APK channel is
     * listed, the root item is removed. Otherwise it is relabeled from deviceInfo.root and
     * inserted at index 4, or refreshed in place if already present. Runs on every repaint tick.
     */
    fun updateMenuItems() {
        val channel = ServiceLocator.locate(RemoteConfig::class.java)
            .getString(RemoteConfig.GROUP_DEVICE_DETAIL, "channel")
        val channels = (channel ?: "")
            .split(",")
            .filter { it.isNotBlank() }
        if (channels.contains(ApkChannelUtil.getCurrentChannel())) {
            // root开启的项目应被移除
            val position = menuItems.indexOf(rootMenuItem);
            if (position != -1) {
                menuItems.removeAt(position);
                // The range notify rebinds the rows that shifted up, so their click listeners
                // capture the items now at those positions.
                menuAdapter?.notifyItemRemoved(position);
                menuAdapter?.notifyItemRangeChanged(position, menuItems.size - position);
            }
        } else {
            val deviceInfo = deviceInfo;
            // With a null deviceInfo the labels are left as they were, but the item is still
            // inserted below.
            if (deviceInfo != null && !deviceInfo.root) {
                rootMenuItem.title = "ROOT开启"
                rootMenuItem.iconRes = DrawableIds.ic_root_open
            } else if (deviceInfo != null && deviceInfo.root) {
                rootMenuItem.title = "ROOT关闭"
                rootMenuItem.iconRes = DrawableIds.ic_root_close
            }
            val position = menuItems.indexOf(rootMenuItem);
            if (position == -1) {
                // root项目动态插入到菜单中下标为4的位置
                menuItems.add(rootMenuPosition, rootMenuItem)
                menuAdapter?.notifyItemInserted(rootMenuPosition);
                menuAdapter?.notifyItemRangeChanged(
                    rootMenuPosition,
                    menuItems.size - rootMenuPosition
                );
            } else {
                menuAdapter?.notifyItemChanged(position);
            }
        }
    }

    /**
     * 重启后设置正在重启标记。
     */
    private fun onRebootFinished() {
        deviceInfo?.containerStatus = ContainerStatus.rebootingStatus();
        scheduleRefresh();
    }

    /**
     * 打开购买代理页面。
     */
    private fun openPurchaseProxy(view: View) {
        Router.getInstance().build("/purchase/PurchaseProxyActivity")
            .withSerializable("MAIN_DEVICE_INFO", deviceInfo as Serializable)
            .withSerializable("DEVICE_ID_LIST", listOf((deviceInfo?.id).orEmptyString()) as Serializable)
            .navigation(context)
    }

    /**
     * 当推送重连时，刷新当前设备的信息。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPushReconnected(event: ResponsePushReconnected) {
        // Like the other push handlers here, this only queues a detail fetch after 500 ms; the
        // fetch itself checks visibility.
        refreshDetailTask.postDelayed(500);
    }

    /**
     * 当订单付款时，刷新当前设备的信息。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOrderPaid(event: ResponseOrderPaid) {
        Logger2.d(TAG2, "on order paid, need refresh");
        refreshDetailTask.postDelayed(500, );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppForegroundFromIdle(event: AppForegroundEvent) {
        refreshDetailTask.postDelayed(500);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceInfoChange(event: ResponseDeviceInfo) {
        Logger2.d(TAG2, "on device info change, need refresh");
        refreshDetailTask.postDelayed(500, );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlayActivityToggleDevice(event: DeviceDetailEvent) {
        // The new device is taken only when its id differs. scheduleRefresh then repaints from the
        // event's data without a network fetch until the next refresh.
        Logger2.d(TAG2, "play page toggle device, old device id: ${deviceInfo?.id}, new device id: ${event.device.id}");
        if (event.device.id != deviceInfo?.id) {
            deviceInfo = event.device;
            scheduleRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceStatusChange(event: ResponseDeviceStatus) {
        val deviceInfo = deviceInfo;
        if (deviceInfo != null && deviceInfo.id == event.id) {
            deviceInfo.agent = event.agent ?: deviceInfo.agent;
            deviceInfo.region = event.region ?: deviceInfo.region;
            deviceInfo.container = event.container ?: deviceInfo.container;
            deviceInfo.containerStatus = event.containerStatus ?: deviceInfo.containerStatus;
            deviceInfo.port = if (event.port > 0) {
                event.port
            } else {
                deviceInfo.port
            };
            deviceInfo.root = event.rootStatus ?: deviceInfo.root;
            if (event.operationStatus != null) {
                deviceInfo.opStatus = event.operationStatus;
            }
            if (event.operation != null) {
                deviceInfo.lastOp = event.operation;
            }
            if (isVisibleToUser()) {
                scheduleRefresh();
                handleDeviceOpError();
            }
        }
    }

    /**
     * Also used by the click on the device container, so both paths record the same analytics and
     * pass the same readiness gate.
     */
    private fun openPlayPage() {
        val analytics = ServiceLocator.locate(Analytics3::class.java);
        analytics.trackAction("single_device_control_click", mapOf("devices" to deviceInfo?.id.orEmpty(), "region" to (deviceInfo?.region.orEmpty()), "container_id" to (deviceInfo?.container.orEmpty())));

        if (!checkContainerReady()) {
            return;
        }
        val device = deviceInfo ?: return;
        // 跳转播放界面
        Router.getInstance().build("/play/PlayActivity")
            .withSerializable("DEVICE_DETAIL_INFO", device)
            .navigation(context);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceExpired(event: ResponseDeviceExpired) {
        val deviceIds = event.deviceIds;
        if (deviceIds.isNullOrEmpty()) {
            return;
        }

        if (deviceInfo != null && deviceIds.contains(deviceInfo?.id)) {
            if (isVisibleToUser()) {
                ToastUtils.showToastText("当前设备已过期");
            }
            expiredCallback?.call();
        }
    }

    /**
     * The header grows by the status-bar height to sit below it. The back button delegates to
     * expiredCallback instead of finishing anything itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        viewBinding = FragmentDeviceDetailBinding.inflate(inflater);

        val headLayoutParams = viewBinding.header.layoutParams;
        headLayoutParams.height += ActivityHelper.getStatusBarHeight(context);
        viewBinding.header.layoutParams = headLayoutParams;

        viewBinding.detailBack.setOnClickFastListener {
            expiredCallback?.call();
        }
        viewBinding.detailContainer.setOnClickFastListener {
            // 虚拟机点击事件
            openPlayPage();
        }
        menuAdapter = object : RecyclerView.Adapter<BaseViewHolder>() {
            override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                // getOrNull skips binding if a position no longer exists in menuItems.
                val menuItem = menuItems.getOrNull(position) ?: return;
                // The item layout's root view must be a CompatTextView, or this cast throws.
                val layoutView = holder.itemView as CompatTextView;
                layoutView.text = menuItem.title;
                layoutView.setDrawableTop(menuItem.iconRes.getDrawableWithContext());
                // The listener captures the item object bound now, so a row shows a different
                // action only after it is rebound.
                holder.setOnClickListener {
                    this@DeviceDetailFragment.menuItemClicked(
                        menuItem
                    );
                }
            }

            override fun onCreateViewHolder(
                parent: ViewGroup, viewType: Int
            ): BaseViewHolder {
                return BaseViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        ItemLayoutIds.deviceMenuLayoutId, parent, false
                    )
                );
            }

            override fun getItemCount(): Int {
                return menuItems.size;
            }
        };
        // No item animator, so the insert, remove and change notifications update rows without
        // animation.
        viewBinding.menuList.itemAnimator = null
        viewBinding.menuList.layoutManager = GridLayoutManager(requireContext(), 4);
        viewBinding.menuList.adapter = menuAdapter;
        viewBinding.menuList.addItemDecoration(
            SpaceItemDecoration().setSpacing(8.intDpToPx(), 16.intDpToPx(), 0, 0)
        );
        viewBinding.deviceToUpdateName.setOnClickFastListener {
            // Accredited devices cannot edit the remark. Others open the rename page with the
            // current deviceInfo.
            if (deviceInfo.isAccredited) {
                ToastUtils.showToastText("被授权设备暂不支持修改备注");
            } else {
                Router.getInstance().build("/device/DeviceUpdateNameActivity")
                    .withSerializable("DEVICE_INFO", deviceInfo)
                    .navigation(it.context);
            }
        };
        viewBinding.deviceIdContainer.setOnClickFastListener {
            // Copies only when an id exists, but the copied toast is shown either way.
            deviceInfo?.id?.let { text -> text.copyToClipboard(it.context) };

            ToastUtils.showToast(StringRes3.toast_device_id_copied);
        };

        return viewBinding.root
    }

    private val refreshMessageWhat = 1;
    /**
     * Five seconds between repaint ticks.
     */
    private val refreshInterval = 1000L * 5;
    /**
     * Runs on the main looper. Each message repaints header, snapshot, remaining time and menu,
     * then posts the next one, so the loop continues until refreshMessageWhat messages are
     * removed.
     */
    private var refreshHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what != refreshMessageWhat) {
                return;
            }

            updateHeader();

            updateSnapshot();

            updateLeftTime();

            updateMenuItems();

            sendEmptyMessageDelayed(refreshMessageWhat, refreshInterval)
        }
    };

    /**
     * The block fetches only while visible, then restarts the repaint loop through scheduleRefresh
     * when the fetch completes without code 40005.
     */
    private val refreshDetailTask = HoldAndFireTask(this.lifecycle) {
        if (isVisibleToUser()) {
            refreshDeviceDetailInfo(
                done = { scheduleRefresh() }
            );
        }
    };

    /**
     * 定时刷新设备的运行状态、剩余时长等。
     */
    private fun scheduleRefresh() {
        refreshHandler.removeMessages(refreshMessageWhat);
        refreshHandler.sendEmptyMessage(refreshMessageWhat)
    }

    /**
     * Returns without a request when there is no device id. Both failure shapes treat code 40005
     * by clicking the back button, which runs expiredCallback and skips done. Any other code still
     * calls done so the loop restarts. A toast follows either way. Success replaces deviceInfo,
     * then calls success and then done.
     */
    private fun refreshDeviceDetailInfo(
        success: ((DeviceDetailInfo) -> Unit)? = null,
        done: (() -> Unit)? = null,
    ) {
        // refresh container status
        val deviceId = deviceInfo?.id ?: return;
        this.lifecycleScope.launch {
            val api = ServiceLocator.create(DeviceApi::class.java);
            val resp = api.getDeviceDetail(deviceId);
            if (resp is ApiResult.Failure) {
                val code = resp.code;
                val message = resp.message;
                when (code) {
                    40005 -> viewBinding.detailBack.callOnClick()
                    else -> done?.invoke()
                }

                ToastUtils.showToastText(message);
            } else if (resp is ApiResult.ErrorResult) {
                val code = resp.errorCode();
                val message = resp.errorMessage();
                when (code) {
                    40005 -> viewBinding.detailBack.callOnClick()
                    else -> done?.invoke()
                }

                ToastUtils.showToastText(message);
            } else {
                val info = (resp as ApiResult.Success).data;
                deviceInfo = info;
                success?.invoke(info);
                done?.invoke();
            }
        }
    }

    private fun showCustomServiceDialog() {
        // Exclusive users get the text asking about dedicated support. Everyone else keeps the
        // default text.
        val message =
            "检测到您的设备处于异常状态，请联系在线客服解决问题".let {
                val accountProvider = ServiceLocator.locate(AccountProvider::class.java);
                if (accountProvider.isExclusiveUser()) {
                    "检测到您的设备处于异常状态，是否需要专属客服协助您？"
                } else {
                    it;
                }
            }
        val activity = activity ?: return;
        Logger2.trace();

        DialogHelper.showConfirmWithTitle(
            activity, message, null, { this.onCustomServiceClick(activity, it) }, null
        ).show();
    }

    /**
     * For a non-error status with a server message, entering-idle shows a waiting toast. Idle
     * shows a toast, records analytics and asks reuseDevices to restart the device. That happens
     * on each call while idle, with no once-flag. Other such statuses do nothing. The error
     * status, or any status without a message, shows the one-time toast.
     */
    private fun handleDeviceOpError() {
        val nowStatus = deviceInfo?.containerStatus ?: return;
        val errorMsg = ContainerStatus.errorMessageOf(nowStatus);
        val supportedByServer = errorMsg != null;
        if (ContainerStatus.errorStatus() != nowStatus && supportedByServer) {
            if (ContainerStatus.enteringIdleStatus() == nowStatus) {
                ToastUtils.showToastText("检测到您长时间未登录，云手机正在进入闲置状态，请等待切换为已闲置状态后点击恢复使用");
            } else if (ContainerStatus.idleStatus() == nowStatus) {
                ToastUtils.showToastText("检测到您长时间未登录，云手机已进入闲置状态，现为您重新启动");
                val analytics = ServiceLocator.locate(Analytics3::class.java);
                analytics.trackAction("reuse_click", mapOf("container_id" to deviceInfo?.container.orEmpty()));

                this.lifecycleScope.launch {
                    val id = deviceInfo?.id ?: return@launch;

                    val result =
                        ServiceLocator.create(DeviceApi::class.java).reuseDevices(
                            mapOf(
                                "device_ids" to listOf(deviceInfo?.id)
                            )
                        );

                    // The response data is not used; only failures produce a toast carrying the
                    // code.
                    if (result is ApiResult.Failure) {
                        val code = result.code
                        val message = result.message
                        ToastUtils.showToastText("msg[${code}]");
                    } else if (result is ApiResult.ErrorResult) {
                        val code = result.errorCode()
                        val message = result.errorMessage()
                        ToastUtils.showToastText("msg[${code}]");
                    } else {
                        (result as ApiResult.Success).data;
                    }
                }
            }
        } else {
            var errorType = StringRes3.text_container_need_reset.getStringRes();
            // The operation-failure detail replaces the generic reset text only when the status is
            // abnormal, the last operation failed, lastOp is set and the detail is non-blank.
            if (ContainerStatus.isAbnormal(nowStatus) && deviceInfo?.isOperationFailed() == true && deviceInfo?.lastOp != null && deviceInfo?.getOpFailDetailInfo()?.isNotBlank() == true) {
                errorType = deviceInfo?.getOpFailDetailInfo() ?: errorType
            }

            if (!errorShown) {
                ToastUtils.showToastText(errorType);
                errorShown = true;
            }
        }
    }

    /**
     * 更新剩余时长。
     */
    fun updateLeftTime() {
        val deviceInfo = deviceInfo ?: return;

        // The remaining time is read in seconds and handed with two sizes and colors to
        // TimeFormatter, which writes into the leftTime view.
        val leftSeconds = deviceInfo.alignLeftTime;

        TimeFormatter.formatLeftTime(
            viewBinding.leftTime,
            leftSeconds,
            14,
            ColorRes2.left_time_small_text.getColor2(),
            18,
            ColorRes2.left_time_large_text.getColor2()
        )
    }

    /**
     * 更新header内容，被授权状态及设备备注名。
     */
    fun updateHeader() {
        val deviceInfo = deviceInfo ?: return;

        viewBinding.deviceName.text = deviceInfo.name;

        // The badge shows for either accredit flag. If both are true, the text comes from
        // isAccreditDevice, the first branch of the when.
        viewBinding.authorizeStatus.visibility =
            if (deviceInfo.isAccreditDevice || deviceInfo.isAccreditedDevice) View.VISIBLE else View.GONE;
        viewBinding.authorizeStatus.text = when {
            deviceInfo.isAccreditDevice -> "授权中"
            deviceInfo.isAccreditedDevice -> "被授权"
            else -> null
        }
    }

    /**
     * 定时更新截图。
     */
    fun updateSnapshot() {
        val deviceInfo = deviceInfo ?: return;

        // The snapshot is bound with a 720 by 1280 size. The trailing lambda is the error callback
        // that may show the snapshot service toast.
        viewBinding.snapshotView.bind(deviceInfo, 720, 1280, false, null) {
            showSnapshotServiceError();
        };
    }

    private fun showSnapshotServiceError() {
        if (!snapshotErrorShown) {
            // The toast needs both an unshown flag and a positive Analytics2 check. The flag is
            // set only when the toast appears.
            if (Analytics2.isSnapshotServiceError()) {
                ToastUtils.showToastText("检测到截图服务出现问题，请联系在线客服解决");
                snapshotErrorShown = true;
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews();
    }

    /**
     * Must be set by the host for the back button, the device-expiry event or code 40005 to have
     * any effect, since all three invoke it through a safe call.
     */
    fun setExpiredCallback(callback: ClickCallback) {
        this.expiredCallback = callback;
    }


    val views2 = mutableMapOf<Int, View>()
}
