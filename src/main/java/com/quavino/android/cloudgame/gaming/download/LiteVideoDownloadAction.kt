/*
 * Click handler for a lite video download that debounces clicks and records the first mini-store
 * download. It then either starts the download on the shared MediaDownloader or queues it behind
 * pending ones.
 */
package com.quavino.android.cloudgame.gaming.download

import android.content.Context
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.common.LiteVideoData
import com.zy16163.cloudphone.common.MediaDownloader
import com.zy16163.cloudphone.common.MiniConfig

/**
 * 点击下载小视频功能
 */
class LiteVideoDownloadAction(private val downloader: AbstractDownloader<*>, private val videoData: LiteVideoData) : () -> Unit {

    /**
     * Clicks within 1000 ms of the last accepted one are dropped: with the last click at 5000 ms,
     * a click at 5600 is ignored and one at 6000 proceeds. Only accepted clicks move
     * lastDownloadClickTime.
     */
    override fun invoke() {
        val mediaDownloader = downloader as MediaDownloader
        if (videoData.isValid() && System.currentTimeMillis() - mediaDownloader.lastDownloadClickTime >= 1000) {
            if (videoData.fromMiniStore && !MiniConfig.getBoolean("mini_store", "lite_video_first_download", false)) {
                MainThreadDispatcher.getApplication().getSharedPreferences("cg_mini_v1_config", Context.MODE_PRIVATE).edit()
                    .putString("mini_store" + "_" + "lite_video_first_download", true.toString()).apply()
            }
            mediaDownloader.lastDownloadClickTime = System.currentTimeMillis()
            if (mediaDownloader.videoQueue.isEmpty() && !mediaDownloader.isDownloading) {
                mediaDownloader.downloadVideo(videoData)
            } else {
                mediaDownloader.videoQueue.offer(videoData)
            }
        }
    }
}
