/*
 * A RecyclerView adapter that shows three row types, each handled by a delegate registered in init
 * for its ItemType2 key: device cards, resource icons and one footer. A device card keeps its
 * bound DeviceInfo, so refreshDeviceHolders can redraw existing holders from that stored data
 * without a new bind. Clicking a device card saves the card's snapshot bitmap to a cache file on
 * the IO dispatcher, then posts a ShowDeviceDetailEvent on EventBus. Resource and footer clicks
 * either open a web page or post RechargeType. Binding the footer fetches its icon from
 * TopNewsService inside the hosting activity's lifecycleScope.
 */
package com.zy16163.cloudphone.plugin.device.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.api.resource.data.ResourceIconInfo
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.AccountProvider
import com.zy16163.cloudphone.core.ActivityHelper
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.BaseViewHolder
import com.zy16163.cloudphone.core.CGServiceRouterProvider
import com.zy16163.cloudphone.core.ColorRes2
import com.zy16163.cloudphone.core.DateUtils
import com.zy16163.cloudphone.core.Drawables
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.FileDownloaderFacade
import com.zy16163.cloudphone.core.GuideFeature2
import com.zy16163.cloudphone.core.ImageCompressor
import com.zy16163.cloudphone.core.ItemDeviceBinding
import com.zy16163.cloudphone.core.ItemEndBinding
import com.zy16163.cloudphone.core.ItemIconBinding
import com.zy16163.cloudphone.core.ItemType2
import com.zy16163.cloudphone.core.ItemDelegate
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.MultiTypeAdapter
import com.zy16163.cloudphone.core.RechargeType
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ShowDeviceDetailEvent
import com.zy16163.cloudphone.core.TimeFormatter
import com.zy16163.cloudphone.core.TopNewsService
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.getViewActivity
import com.zy16163.cloudphone.core.makeGone
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.isHttpUrl
import com.zy16163.cloudphone.core.minSide
import com.zy16163.cloudphone.core.makeVisible
import com.zy16163.cloudphone.utils.StorageUtil
import java.io.File
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PagerPreviewAdapter: MultiTypeAdapter() {

    companion object {
        /**
         * Log tag used by the footer delegate when the icon request fails.
         */
        private val TAG: String = "PagerPreviewAdapter"
    }

    class DeviceViewHolder(val viewBinding: ItemDeviceBinding) : BaseViewHolder(viewBinding.root) {
        /**
         * Stays null until the first bind, and updateViews does nothing while it is null; once
         * set, it lets updateViews be run again later from refreshDeviceHolders.
         */
        private var deviceInfo: DeviceInfo? = null

        fun bind(data: DeviceInfo) {
            deviceInfo = data
            updateViews()
        }

        fun updateViews() {
            deviceInfo?.let { deviceInfo ->
                viewBinding.deviceName.text = deviceInfo.name
                // A null icon URL hides the icon view with makeGone instead of leaving an old
                // image from a recycled holder.
                if (deviceInfo.iconUrl != null) {
                    viewBinding.deviceIcon.makeVisible()
                    FileDownloaderFacade.httpLoader.load(
                            viewBinding.root.context,
                            viewBinding.deviceIcon,
                            deviceInfo.iconUrl
                    )
                } else {
                    viewBinding.deviceIcon.makeGone()
                }

                // When both flags are true, the when below picks isAccreditDevice first, so the
                // label reads "授权中"; its else branch cannot be reached inside this if.
                if (deviceInfo.isAccreditDevice || deviceInfo.isAccreditedDevice) {
                    viewBinding.authorizeStatus.visibility = View.VISIBLE
                    viewBinding.authorizeStatus.text = when {
                        deviceInfo.isAccreditDevice -> "授权中"
                        deviceInfo.isAccreditedDevice -> "被授权"
                        else -> null
                    }
                } else {
                    viewBinding.authorizeStatus.visibility = View.GONE
                }

                // Every device card uses the same snapshot size, which the companion object
                // computes once.
                viewBinding.snapshotStatus.bind(deviceInfo, snapshotWidth, snapshotHeight, true)

                val leftTimeInMillis = deviceInfo.alignLeftTime
                // The countdown appears only when less than one day is left; for example, 30 hours
                // left hides the container. Zero or negative values also fall into the else
                // branch.
                if ( leftTimeInMillis >= DateUtils.oneDayMillis ) {
                    viewBinding.expireContainer.visibility = View.GONE
                } else {
                    TimeFormatter.bindCountdown(
                        viewBinding.expireContainer,
                        leftTimeInMillis,
                        12, ColorRes2.timeColor.getColor2(), 18, ColorRes2.unitColor.getColor2())
                    // The icon is inserted at index 0, so it sits ahead of the countdown views
                    // that bindCountdown placed in the container.
                    viewBinding.expireContainer.addView(ImageView(viewBinding.expireContainer.context).apply {
                        setImageResource(Drawables.expireIcon)
                        setPadding(2.intDpToPx(), 0, 2.intDpToPx(), 0)
                    }, 0, LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ))
                    viewBinding.expireContainer.visibility = View.VISIBLE
                }
            }
        }

        companion object {
            /**
             * The width is 70% of the screen's shorter real side, capped at 720 px. A 1080 px side
             * gives 756, which is capped to 720; a 900 px side gives 630.
             */
            private val snapshotWidth = min( (ActivityHelper.getScreenRealSize().minSide() * 0.7f).toInt(), 720)
            /**
             * Integer math gives a 9:16 portrait size: 720 wide gives 1280 tall, and 630 wide
             * gives 1120.
             */
            private val snapshotHeight = snapshotWidth * 16 / 9
        }
    }

    class IconViewHolder(private val viewBinding: ItemIconBinding): BaseViewHolder(viewBinding.root) {
        fun bind(resourceIcon: ResourceIconInfo) {
            // Only the image is bound; the click handling for this row is set by the RESOURCE
            // delegate.
            FileDownloaderFacade.httpLoader.load(
                itemView.context,
                viewBinding.icon,
                resourceIcon.image
            )
        }
    }

    /**
     * Holder for the single footer row; its icon and click handling are set in the FOOTER
     * delegate.
     */
    class EndViewHolder(val viewBinding: ItemEndBinding) : BaseViewHolder(viewBinding.root)

    init {
        /**
         * Device rows: each bind sets the data and a click listener that captures this bind's
         * DeviceInfo.
         */
        registerDelegate( ItemType2.DEVICE, object : ItemDelegate<DeviceViewHolder, DeviceInfo>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
                return DeviceViewHolder(ItemDeviceBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            }

            override fun onBindViewHolder(
                viewHolder: DeviceViewHolder,
                position: Int,
                viewType: Int,
                deviceInfo: DeviceInfo,
                payloads: MutableList<Any>
            ) {
                viewHolder.bind(deviceInfo)
                viewHolder.setOnClickListener {
                    // 设备点击事件
                    ServiceLocator.get(Analytics3::class.java).trackEvent("single_device_click", mapOf(
                        "devices" to (deviceInfo.id ?: ""),
                        "region" to (deviceInfo.region ?: ""),
                        "container_id" to (deviceInfo.container ?: ""),
                    ))
                    // The bitmap is read on the main thread at click time, before the coroutine
                    // starts, so it reflects what the card showed when it was tapped.
                    val bitmap = viewHolder.viewBinding.snapshotStatus.getSnapshotBitmap()
                    // This scope is created on each click and is not tied to the view or activity
                    // lifecycle.
                    CoroutineScope(Dispatchers.Main).launch {
                        // The file is named after the device id, so later clicks on the same
                        // device overwrite its file; a null id falls back to the current time in
                        // milliseconds.
                        val snapshotCacheFile = File(
                            StorageUtil.getImageCacheDir(true),
                            "snapshot_${deviceInfo.id ?: System.currentTimeMillis()}")
                        // Saving runs on IO, and the result comes back to the main dispatcher
                        // before the event is posted.
                        val saveSuccess = withContext(Dispatchers.IO) {
                            ImageCompressor.saveBitmap(bitmap, snapshotCacheFile.path)
                        }
                        // On success the event carries the cached snapshot file; on failure it
                        // carries only the device.
                        if ( saveSuccess ) {
                            EventBus.getDefault().post(ShowDeviceDetailEvent(deviceInfo, snapshotCacheFile))
                        } else {
                            EventBus.getDefault().post(ShowDeviceDetailEvent(deviceInfo))
                        }
                    }
                }
            }
        })

        /**
         * Resource icon rows: the click target depends on the form of the icon's link.
         */
        registerDelegate( ItemType2.RESOURCE, object : ItemDelegate<IconViewHolder, ResourceIconInfo>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconViewHolder {
                return IconViewHolder(ItemIconBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            }

            override fun onBindViewHolder(
                viewHolder: IconViewHolder,
                position: Int,
                viewType: Int,
                resourceIcon: ResourceIconInfo,
                payloads: MutableList<Any>
            ) {
                viewHolder.bind(resourceIcon)
                viewHolder.setOnClickListener {
                    ServiceLocator.get(Analytics3::class.java).trackEvent("device_tab_activity_click")
                    val link = resourceIcon.link
                    // An http link opens in the router's web page; any other link posts
                    // RechargeType instead.
                    if ( link.isHttpUrl ) {
                        ServiceLocator.get(CGServiceRouterProvider::class.java).openWebPage(viewHolder.itemView.context, link)
                    } else {
                        EventBus.getDefault().post(RechargeType())
                    }
                }
            }
        })

        /**
         * The footer has no data item, so this delegate uses Unit and overrides onBind, which
         * takes no data argument.
         */
        registerDelegate( ItemType2.FOOTER, object: ItemDelegate<EndViewHolder, Unit>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EndViewHolder {
                return EndViewHolder(ItemEndBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            }

            // Each bind starts a new icon request, but only when the view's activity is a
            // BaseActivity. launchWhenCreated holds the work until that lifecycle is at least
            // CREATED.
            override fun onBind(viewHolder: EndViewHolder, position: Int, viewType: Int, payloads: MutableList<Any>) {
                (viewHolder.viewBinding.root.getViewActivity() as? BaseActivity)?.let { baseActivity ->
                    baseActivity.lifecycleScope.launchWhenCreated {
                        // The request channel follows the account version: "v2" or "v1".
                        val channel = if ( ServiceLocator.get(AccountProvider::class.java).isV2() ) {
                            "v2"
                        } else {
                            "v1"
                        }
                        // Failure and ErrorResult both log and return early, and ErrorResult is
                        // also reported through ApiErrorHelper. Success loads only the first
                        // icon's image; a null or empty list passes null to the loader.
                        when (val response = ServiceLocator.get(TopNewsService::class.java).fetchIcons(channel, "buy")) {
                            is ApiResult.Failure -> {
                                response.code
                                Logger2.error(TAG, response.message)
                                return@launchWhenCreated
                            }
                            is ApiResult.ErrorResult -> {
                                ApiErrorHelper.report(response)
                                Logger2.error(TAG, ApiErrorHelper.toMessage(response))
                                return@launchWhenCreated
                            }
                            is ApiResult.Success -> {
                                FileDownloaderFacade.httpLoader.load(
                                    baseActivity,
                                    viewHolder.viewBinding.endIcon,
                                    response.data.icons?.getOrNull(0)?.image
                                )
                            }
                        }
                    }
                }
                // Logged-in users first go through the new-user intro guide check, and tracking
                // plus RechargeType run in its callback. Logged-out users get both at once.
                viewHolder.setOnClickListener {
                    if ( ServiceLocator.get(AccountProvider::class.java).isLoggedIn()) {
                        (it.getViewActivity() as? BaseActivity)?.let { activity ->
                            ServiceLocator.getNamed("guide", GuideFeature2::class.java).checkNewUserIntroGuide(activity, false) {
                                ServiceLocator.get(Analytics3::class.java).trackEvent("device_list_end_click")
                                EventBus.getDefault().post(RechargeType())
                            }
                        }
                    } else {
                        ServiceLocator.get(Analytics3::class.java).trackEvent("device_list_end_click")
                        EventBus.getDefault().post(RechargeType())
                    }
                }
            }
        })
    }

    /**
     * The caller supplies the holders, for example the ones on screen. Holders that are not
     * DeviceViewHolder are skipped, and each device holder redraws from its stored DeviceInfo.
     */
    fun refreshDeviceHolders(list: List<RecyclerView.ViewHolder>) {
        for ( holder in list ) {
            (holder as? DeviceViewHolder)?.let {
                it.updateViews()
            }
        }
    }
}
