/*
 * Provides the "qiyukf" plugin. openService opens a Unicorn session whose title depends on the
 * account type and whose first note names the device and category, with a fixed toolbar of five
 * actions. uploadLog hands off to SendLogApi. The unread count is always zero and listeners are
 * never kept, so nothing here tells a listener about new messages.
 */
package com.zy16163.cloudphone.core

import android.content.Context
import com.qiyukf.unicorn.api.Unicorn
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.plugin.qiyukf.SendLogAction
import com.zy16163.cloudphone.plugin.qiyukf.ZYAlbumAction
import com.zy16163.cloudphone.plugin.qiyukf.ZYCameraAction
import com.zy16163.cloudphone.plugin.qiyukf.ZYTakeVideoAction
import com.zy16163.cloudphone.plugin.qiyukf.ZYVideoAlbumAction

/**
 * 插件 "qiyukf"：打开客服会话（七鱼 SDK，工具栏带相册、拍照、视频、上传日志），请求上传日志。
 */
class QiyukfPlugin : BasePlugin(), ExclusiveService, QiyukfService {

    /** 会话里的消息只在客服 SDK 中，这里没有未读数的来源。 */
    override fun getUnreadCount(): Int = 0

    /**
     * Listeners are neither stored nor called, matching the unread count that is always zero.
     */
    override fun addListener(listener: ServiceListener) {
    }

    override fun removeListener(listener: ServiceListener) {
    }

    /** 专属用户进入专属客服；设备与问题类别写在会话开头。 */
    override fun openService(context: Context, deviceInfo: DeviceInfo?, category: String?) {
        // The account provider is looked up on every call, so a change in exclusive status shows
        // on the next session.
        val title = if (ServiceLocator.get(AccountProvider::class.java).isExclusiveUser()) "专属客服" else "在线客服"
        // Null parts are dropped, e.g. name "P1" with a null id gives "设备：P1"; a null deviceInfo
        // drops the whole line.
        val device = deviceInfo?.let { "设备：" + listOfNotNull(it.name, it.id).joinToString(" ") }
        // With both parts null the note is an empty string.
        val note = listOfNotNull(device, category).joinToString("\n")
        Unicorn.openSession(context, title, note, listOf(
            ZYAlbumAction(android.R.drawable.ic_menu_gallery, "相册"),
            ZYCameraAction(android.R.drawable.ic_menu_camera, "拍照"),
            ZYVideoAlbumAction(android.R.drawable.ic_menu_slideshow, "视频"),
            ZYTakeVideoAction(android.R.drawable.ic_media_play, "录像"),
            SendLogAction(android.R.drawable.ic_menu_upload, "上传日志")
        ))
    }

    /** 插件与服务（[BaseService]）都有 release：按插件释放。 */
    override fun release() {
        super<BasePlugin>.release()
    }

    /**
     * SendLogApi is looked up on each call and its result is returned unchanged.
     */
    override suspend fun uploadLog(): ApiResult<Any> = ServiceLocator.get(SendLogApi::class.java).send()
}
