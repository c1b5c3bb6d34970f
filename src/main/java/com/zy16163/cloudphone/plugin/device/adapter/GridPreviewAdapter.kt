/*
 * Shows cloud devices as a grid of preview cards followed by one footer card. The init block
 * registers two delegates with MultiTypeAdapter. Device items bind through DeviceViewHolder, which
 * fills in the name, icon, authorization label, snapshot and remaining-time badge from a
 * DeviceInfo. Tapping a device saves its snapshot bitmap to a cache file off the main thread, then
 * posts ShowDeviceDetailEvent, attaching the file only when the save succeeded. Each holder keeps
 * the last DeviceInfo it was given, so refreshDeviceHolders can redraw visible holders without a
 * rebind.
 */
package com.zy16163.cloudphone.plugin.device.adapter

import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.zy16163.cloudphone.core.ActivityHelper
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.AccountProvider
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.BaseViewHolder
import com.zy16163.cloudphone.core.ContainerStatus
import com.zy16163.cloudphone.core.DateUtils
import com.zy16163.cloudphone.common.DeviceItemBinding
import com.zy16163.cloudphone.common.EndItemBinding
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.FileDownloaderFacade
import com.zy16163.cloudphone.core.GuideFeature2
import com.zy16163.cloudphone.core.ImageCompressor
import com.zy16163.cloudphone.core.ItemDelegate
import com.zy16163.cloudphone.core.ItemType2
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.MultiTypeAdapter
import com.zy16163.cloudphone.common.R
import com.zy16163.cloudphone.core.RechargeType
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ShowDeviceDetailEvent
import com.zy16163.cloudphone.core.TopNewsService
import com.zy16163.cloudphone.core.getViewActivity
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.minSide
import com.zy16163.cloudphone.core.getThemeColor
import com.zy16163.cloudphone.core.getDrawableWithContext
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.utils.StorageUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GridPreviewAdapter: MultiTypeAdapter() {
    companion object {
        /**
         * Public accessor for the private tag, which applyIconFile uses for logging.
         */
        fun getTag(): String {
            return TAG
        }
        private const val TAG = "GridPreviewAdapter"
    }

    /**
     * The delegates are registered in the constructor, so both item types are known before the
     * first bind.
     */
    init {
        registerDelegate(ItemType2.DEVICE, object: ItemDelegate<DeviceViewHolder, DeviceInfo>() {
            override fun onBindViewHolder(
                viewHolder: DeviceViewHolder,
                position: Int,
                itemCount: Int,
                deviceInfo: DeviceInfo,
                payloads: List<Any>?
            ) {
                viewHolder.bindDevice(deviceInfo)
                // The listener is set again on every bind, so the lambda always captures the
                // DeviceInfo currently shown by this recycled holder.
                viewHolder.setOnClickListener { v ->
                    ServiceLocator.get(Analytics3::class.java).trackAction(
                        "single_device_click", mapOf(
                            "devices" to (deviceInfo.id ?: ""), "region" to (deviceInfo.region ?: ""),
                            "container_id" to (deviceInfo.container ?: "")
                        )
                    )
                    // The bitmap is read on the main thread before the coroutine starts, so later
                    // rebinding of the holder does not change what gets saved.
                    val bitmap = viewHolder.viewBinding.snapshotStatus.getSnapshotBitmap()
                        GlobalScope.launch {
                            // The name uses the device id, so repeated taps on one device
                            // overwrite the same file. The current time is used only when the id
                            // is null.
                            val outputFile =
                                File(
                                    StorageUtil.getImageCacheDir(true),
                                    "snapshot_${deviceInfo.id ?: System.currentTimeMillis()}"
                                )
                            // Compression and writing run on the IO dispatcher. The boolean result
                            // chooses which of the two events is posted.
                            val result = withContext(Dispatchers.IO) {
                                ImageCompressor.saveBitmap(
                                    bitmap,
                                    outputFile.path
                                )
                            }
                            if (result) {
                                EventBus.getDefault()
                                    .post(ShowDeviceDetailEvent(deviceInfo, outputFile))
                            } else {
                                EventBus.getDefault()
                                    .post(ShowDeviceDetailEvent(deviceInfo))
                            }
                        }
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
                val binding =
                    DeviceItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return DeviceViewHolder(binding)
            }
        }
        )
        registerDelegate(ItemType2.FOOTER, object: ItemDelegate<EndViewHolder, Unit>() {
            override fun onBind(
                viewHolder: EndViewHolder,
                position: Int,
                itemCount: Int,
                payloads: List<Any>?
            ) {
                // The news image is only requested when the footer's view belongs to a
                // BaseActivity, because the fetch needs that activity's lifecycle scope.
                val activity = viewHolder.viewBinding.root.getViewActivity() as? BaseActivity
                if (activity != null) {
                    // The fetch waits until the activity is started. Every bind of the footer
                    // launches a new fetch.
                    activity.lifecycleScope.launchWhenStarted {
                        val suffix = if (ServiceLocator.get(AccountProvider::class.java).isV2()) {
                            "v2"
                        } else {
                            "v1"
                        }
                        // Failure and error results are only logged or reported, so the footer
                        // image stays as it was. Success loads the first icon's image, and that
                        // argument is null when icons is null or empty.
                        when (val result = ServiceLocator.get(TopNewsService::class.java).fetch(
                            suffix, "buy"
                        )) {
                            is ApiResult.Failure -> {
                                Logger2.d("PagerPreviewAdapter", result.message)
                            }
                            is ApiResult.ErrorResult -> {
                                ApiErrorHelper.report(result)
                                Logger2.d("PagerPreviewAdapter", ApiErrorHelper.errorMessage(result))
                            }
                            is ApiResult.Success -> {
                                FileDownloaderFacade.httpLoader.load(
                                    activity, viewHolder.viewBinding.image,
                                    result.data.icons?.getOrNull(0)?.image
                                )
                            }
                        }
                    }
                }
                viewHolder.setOnClickListener {
                    // A logged-in user goes through the new-user intro guide check first, and
                    // tracking plus the recharge event happen only in its callback. A logged-out
                    // user gets them at once.
                    if (ServiceLocator.get(AccountProvider::class.java).isLoggedIn()) {
                        val ac = it.getViewActivity() as? BaseActivity
                        if (ac != null) {
                            ServiceLocator.get("guide", GuideFeature2::class.java).checkNewUserIntroGuide(ac, false) {
                                ServiceLocator.get(Analytics3::class.java)
                                    .trackAction("device_list_end_click")
                                EventBus.getDefault().post(RechargeType())
                            }
                        }
                    } else {
                        ServiceLocator.get(Analytics3::class.java).trackAction("device_list_end_click")
                        EventBus.getDefault().post(RechargeType())
                    }
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EndViewHolder {
                val binding =
                    EndItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return EndViewHolder(binding)
            }
        })
    }

    class DeviceViewHolder(val viewBinding: DeviceItemBinding): BaseViewHolder(viewBinding.root) {
        companion object {
            /**
             * Both sizes are computed once, in the companion's init, and shared by every device
             * card.
             */
            private val itemWidth: Int
            private val itemHeight: Int

            init {
                // Worked case: a 1080 px short side at 3 px per dp gives 1080 - 96 - 48 = 936,
                // divided by 3 = 312. That is under the 720 cap, so the width is 312 and the
                // height is 312 * 16 / 9 = 554.
                val screenSize = ActivityHelper.getScreenRealSize()
                // three columns between the outer and inner margins, capped at 720
                itemWidth =
                    ((screenSize.minSide() - 16.intDpToPx() * 2 - 8.intDpToPx() * 2) / 3).coerceAtMost(
                        720
                    )
                // A 9:16 portrait ratio. Integer division drops the fraction.
                itemHeight = itemWidth * 16 / 9
            }

            /**
             * The hour is the whole number of oneHourMillis periods, and the minute is the
             * remainder in whole 60,000 ms steps, with seconds dropped. With H as oneHourMillis, H
             * + 90,500 gives "01:01". %02d only pads, so 100 hours or more print with three
             * digits.
             */
            fun formatLeftTime(mills: Long): String {
                val hour = mills / DateUtils.oneHourMillis
                val minute = mills % DateUtils.oneHourMillis / 60000
                return String.format("%02d:%02d", hour, minute)
            }
        }
        /**
         * Stays null until the first bindDevice, and refreshViews does nothing until then.
         */
        private var deviceInfo: DeviceInfo? = null

        fun bindDevice(data: DeviceInfo) {
            deviceInfo = data
            refreshViews()
        }

        /**
         * The icon arrives asynchronously through the download callback. With no URL, the right
         * drawable is cleared so a recycled card does not keep another device's icon.
         */
        private fun loadIcon(info: DeviceInfo) {
            val iconUrl = info.iconUrl
                if (iconUrl != null) {
                    FileDownloaderFacade.download(viewBinding.root.context, iconUrl, null) {
                        applyIconFile(it)
                    }
                } else {
                    viewBinding.deviceName.setDrawableRight(null)
                }
        }

        /**
         * A null file, a path that cannot be decoded, or an exception all clear the right
         * drawable. Only a decoded drawable is shown, at 16 dp square.
         */
        private fun applyIconFile(file: File?) {
            if (file != null) {
                val drawable: Drawable? = try {
                    Drawable.createFromPath(file.absolutePath)
                } catch (e: Exception) {
                    Logger2.e(getTag(), e, "create drawable error")
                    null
                }
                if (drawable != null) {
                    viewBinding.deviceName.setDrawableRightWithSize(
                        drawable,
                        16.intDpToPx(),
                        16.intDpToPx()
                    )
                } else {
                    viewBinding.deviceName.setDrawableRight(null)
                }
            } else {
                viewBinding.deviceName.setDrawableRight(null)
            }
        }

        fun refreshViews() {
            val info = deviceInfo ?: return
            viewBinding.deviceName.text = info.name
            loadIcon(info)
            // This branch covers devices that either grant or receive authorization. All other
            // devices lose both the left icon and the label.
            if (info.isAccreditDevice || info.isAccreditedDevice) {
                val containerStatus = info.containerStatus
                // true for the states in which the authorize label stays hidden
                val show = containerStatus == ContainerStatus.statusCreating
                        || containerStatus == ContainerStatus.statusInitializing
                        || containerStatus == ContainerStatus.statusExpired
                        || ContainerStatus.findByValue(containerStatus) == null
                        || deviceInfo?.isStuckDevice() == true
                        || containerStatus == ContainerStatus.statusRestarting
                // The authorize icon is set whenever either flag holds, even when the label is
                // hidden.
                val authorizeStatusDrawable = R.drawable.ic_title_authorize.getDrawableWithContext()
                viewBinding.deviceName.setDrawableLeftWithSize(
                    authorizeStatusDrawable,
                    16.intDpToPx(), 16.intDpToPx()
                )
                viewBinding.authorizeStatus.visibility = if (show) View.GONE else View.VISIBLE
                // isAccreditDevice is tested first, so a device with both flags shows the first
                // label.
                viewBinding.authorizeStatus.text = when {
                    info.isAccreditDevice -> "授权中"
                    info.isAccreditedDevice -> "被授权"
                    else -> null
                }
            } else {
                viewBinding.deviceName.setDrawableLeft(null)
                viewBinding.authorizeStatus.visibility = View.GONE
            }
            // The snapshot is drawn at the shared grid size computed in the companion.
            viewBinding.snapshotStatus.bind(info, itemWidth, itemHeight, true)
            // The badge shows only when the time is positive and under one day. Zero, negative,
            // and one day or more all hide it.
            val leftTime = info.alignLeftTime
            if (leftTime <= 0) {
                viewBinding.expireContainer.visibility = View.GONE
            } else if (leftTime < DateUtils.oneDayMillis) {
                val remainTimeText =
                    SpannableStringBuilder()
                // At one minute or more, the prefix is followed by formatLeftTime's HH:MM. Below
                // that, for example at 30,000 ms, "<1min" is shown instead.
                if (leftTime >= 60 * 1000) {
                    remainTimeText.append("剩")
                        .run {
                            // The start is taken after the prefix, so the theme color covers only
                            // the time text. EXCLUSIVE_EXCLUSIVE keeps any text appended later
                            // from inheriting the color.
                            val start = length
                            append(
                                formatLeftTime(leftTime)
                            )
                            setSpan(
                                ForegroundColorSpan(
                                    R.attr.colorDevicesNumber.getThemeColor()
                                ), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                } else {
                    remainTimeText.append("<").run {
                        val start = length
                        append("1min")
                        setSpan(
                            ForegroundColorSpan(
                                R.attr.colorDevicesNumber.getThemeColor()
                            ), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
                viewBinding.expireTime.text = remainTimeText
                viewBinding.expireContainer.visibility = View.VISIBLE
            } else {
                viewBinding.expireContainer.visibility = View.GONE
            }
        }
    }

    /**
     * A plain holder for the footer binding. All footer behaviour lives in the FOOTER delegate.
     */
    class EndViewHolder(val viewBinding: EndItemBinding): BaseViewHolder(viewBinding.root)

    /**
     * Holders of other types are skipped by the safe cast. Each device holder redraws from the
     * DeviceInfo it last bound, which also restarts its icon download.
     */
    fun refreshDeviceHolders(list: List<RecyclerView.ViewHolder>) {
        list.forEach { h ->
            (h as? DeviceViewHolder)?.refreshViews()
        }
    }
}
