/*
 * Decodes each raw push frame and acts only on a log-upload request; every other frame, and every
 * frame that fails to decode, is ignored here.
 */
package com.zy16163.cloudphone.core

import android.content.Context
import com.zy16163.cloudphone.api.push.data.response.ResponseUploadLog
import com.zy16163.cloudphone.plugin.push.LogService

/**
 * 推送进程里对每条推送的处理（PushService 收到即调用，不论界面进程是否在听）：
 * 服务端要日志（op "upload_log"）时上传日志。
 */
object PushMessageHandler {
    @JvmStatic
    fun handleMessage(context: Context, msg: String) {
        val response = ResponseCodec.decode(msg)
        // decode returns null for unknown or broken frames, and the type check is false for null,
        // so those frames are dropped.
        if (response is ResponseUploadLog) {
            LogService.upload(response)
        }
    }
}
