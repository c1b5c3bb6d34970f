/*
 * Shows one device's snapshot tile, choosing between a live image and a status text with an
 * optional top banner based on the device's container status. bind clears the image when the
 * device changes, hands image loading to the DeviceCallback service for running devices, otherwise
 * sets the text, banner and icon, and finally picks the background by status. lastDeviceId carries
 * across bind calls to detect a device change, and hasShowOpFail on DeviceInfo keeps a shown
 * failure banner until the device runs again. setSnapshotFile and getSnapshotBitmap write and read
 * the same image view directly.
 */
package com.zy16163.cloudphone.plugin.device.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.core.ActionBarStyle
import com.zy16163.cloudphone.core.ContainerStatus
import com.zy16163.cloudphone.core.DeviceCallback
import com.zy16163.cloudphone.core.FileDownloaderFacade
import com.zy16163.cloudphone.core.ImageRequestOptions
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SnapshotStatusBinding
import com.zy16163.cloudphone.core.getDrawableWithContext
import java.io.File

class SnapshotStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    private val viewBinding: SnapshotStatusBinding
    /**
     * Id from the previous bind; it is null before the first call, so the first bind never clears
     * the image.
     */
    private var lastDeviceId: String? = null

    init {
        viewBinding = SnapshotStatusBinding.inflate(LayoutInflater.from(context), this)
    }

    fun bind(
        deviceInfo: DeviceInfo,
        width: Int,
        height: Int,
        showLoading: Boolean = false,
        onLoaded: (Drawable.() -> Unit)? = null,
        onFailed: (() -> Unit)? = null
    ) {
        // Clearing on a device change keeps the previous device's snapshot from showing while the
        // new one loads.
        if (lastDeviceId != null && lastDeviceId != deviceInfo.id) {
            viewBinding.snapshotIv.setImageDrawable(null)
        }
        // A failure banner shown earlier stays up until the container is running; otherwise the
        // banner starts hidden and the branches below show it again where needed. With the flag
        // set and a status that reaches the final else branch, the earlier banner is left as it
        // was.
        if (deviceInfo.hasShowOpFail) {
            if (deviceInfo.containerStatus == ContainerStatus.running()) {
                deviceInfo.hasShowOpFail = false
                viewBinding.topStatus.visibility = GONE
            }
        } else {
            viewBinding.topStatus.visibility = GONE
        }
        // Running devices hide the status text with INVISIBLE, which keeps its layout space, and
        // leave loading and the callbacks to DeviceCallback.
        if (deviceInfo.containerStatus == ContainerStatus.running()) {
            viewBinding.statusTv.visibility = View.INVISIBLE
            ServiceLocator.getService(DeviceCallback::class.java).loadImage(
                deviceInfo,
                viewBinding.snapshotIv,
                width,
                height,
                showLoading,
                onLoaded, onFailed
            )
        } else {
            val status = ContainerStatus.getStatusName(deviceInfo.containerStatus)
            // An error status, a status with no name or a stuck device all show the abnormal text;
            // the banner shows the failure description and sets hasShowOpFail when there is one,
            // and a contact prompt otherwise.
            if (deviceInfo.containerStatus == ContainerStatus.error() ||
                status == null || deviceInfo.isStuckDevice()
            ) {
                viewBinding.statusTv.text = "云手机异常"
                if (deviceInfo.getOperationFailDesc().isNullOrBlank()) {
                    viewBinding.topStatusTv.text = "请联系客服"
                    viewBinding.topStatusIv.setImageDrawable(ActionBarStyle.contactServiceIcon.getDrawableWithContext())
                } else {
                    deviceInfo.hasShowOpFail = true
                    viewBinding.topStatusTv.text = deviceInfo.getOperationFailDesc()
                    viewBinding.topStatusIv.setImageDrawable(ActionBarStyle.statusHintIcon.getDrawableWithContext())
                }
                viewBinding.topStatus.visibility = VISIBLE
            } else {
                when (deviceInfo.containerStatus) {
                    ContainerStatus.repairing(), ContainerStatus.recovering() -> {
                        viewBinding.statusTv.text = "设备修复中"
                        viewBinding.topStatusTv.text = "自动修复中"
                        viewBinding.topStatusIv.setImageDrawable(ActionBarStyle.statusHintIcon.getDrawableWithContext())
                        viewBinding.topStatus.visibility = VISIBLE
                    }
                    ContainerStatus.idle() -> {
                        viewBinding.statusTv.text = "已闲置"
                        viewBinding.topStatusTv.text = "点击恢复"
                        viewBinding.topStatusIv.setImageDrawable(ActionBarStyle.statusHintIcon.getDrawableWithContext())
                        viewBinding.topStatus.visibility = VISIBLE
                    }
                    else -> {
                        // Any other named status shows its name plus a fixed suffix and leaves the
                        // banner unchanged.
                        viewBinding.statusTv.text =
                            ContainerStatus.getStatusName(deviceInfo.containerStatus) + "中"
                    }
                }
            }
            viewBinding.statusTv.visibility = View.VISIBLE
            // Non-running devices clear the image so that only the status text shows.
            viewBinding.snapshotIv.setImageDrawable(null)
        }
        // Stopped and idle devices get the inactive background; every other status, running
        // included, gets the normal one.
        if (deviceInfo.containerStatus == ContainerStatus.stopped() ||
            deviceInfo.containerStatus == ContainerStatus.idle()
        ) {
            viewBinding.backgroundIv.setImageResource(ActionBarStyle.snapshotBackgroundInactive)
        } else {
            viewBinding.backgroundIv.setImageResource(ActionBarStyle.snapshotBackground)
        }
        // Recorded last, so the device-change check at the top of the next call compares against
        // this device.
        lastDeviceId = deviceInfo.id
    }

    /**
     * Loads a local file into the snapshot view outside bind, with caching disabled on the
     * request; a later bind can replace or clear it.
     */
    fun setSnapshotFile(file: File) {
        FileDownloaderFacade.httpLoader.loadImage(
            context, viewBinding.snapshotIv, ImageRequestOptions(file).apply {
                disableCaching()
            }
        )
    }

    /**
     * Null when the view holds no drawable or one that is not a BitmapDrawable, for example after
     * bind has cleared it.
     */
    fun getSnapshotBitmap(): Bitmap? {
        return (viewBinding.snapshotIv.drawable as? BitmapDrawable)?.bitmap
    }
}
