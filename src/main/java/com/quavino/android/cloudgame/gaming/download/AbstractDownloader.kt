/*
 * Base for downloaders that save a game screenshot into the public Downloads folder, gated by a
 * screenshot-dialog flag. downloadPic checks that flag through isScreenDialogShowed, which caches
 * a true value read from shared preferences in screenDialogShown. Until the flag is true, a call
 * only reports a screenshot_ask event. After that, it requests storage permission and starts a
 * FileDownloadTask using the subclass's MediaDownloader state (currentTask, logTag).
 */
package com.quavino.android.cloudgame.gaming.download

import android.Manifest
import android.content.Context
import android.os.Environment
import android.text.TextUtils
import com.quavino.android.enhance.enhance.analysis.ReporterImpl
import com.zy16163.cloudphone.common.AppContextHolder
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.common.DownloadRequest
import com.zy16163.cloudphone.common.Downloader
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.common.FileDownloadTask
import com.zy16163.cloudphone.common.JsonConfigProvider
import com.zy16163.cloudphone.common.MediaDownloader
import com.zy16163.cloudphone.common.PermissionDeniedHandler
import com.zy16163.cloudphone.common.PermissionGrantedHandler
import com.zy16163.cloudphone.common.PermissionRequester
import com.zy16163.cloudphone.common.ScreenshotDownloadListener
import com.zy16163.cloudphone.core.ServiceLocator

abstract class AbstractDownloader<T> : Downloader<T> {
    @JvmField
    var screenDialogShown = false
    /**
     * Looks up the PermissionRequester through ServiceLocator on every call and passes it new
     * handler instances and a config built from the context.
     */
    fun requestStoragePermission(context: Context) {
        Logger2.info("AbstractDownloader", "checkPermissionAndGoToReal")
        ServiceLocator.get(PermissionRequester::class.java)
            .request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                PermissionGrantedHandler(),
                PermissionDeniedHandler(),
                JsonConfigProvider.of(context, 5)
            )
    }

    override fun downloadPic(context: Context, o: T, gameCode: String) {
        Logger2.info("AbstractDownloader", "downloadPic: url: $o, gameCode: $gameCode")
        // An empty gameCode ends the call with no event reported and no download started.
        if (TextUtils.isEmpty(gameCode)) {
            return
        }
        if (!isScreenDialogShowed()) {
            val hashMap = HashMap<String, String>()
            hashMap["game_code"] = gameCode ?: ""
            (AppContextHolder.getReporter() as ReporterImpl).reportEvent("screenshot_ask", hashMap)
        } else {
            // Invoked after the storage permission request below.
            val realScreenShot = {
                val downloader = this as MediaDownloader
                val imgData = o as String
                if (!TextUtils.isEmpty(imgData)) {
                    // The current time makes the name unique: at 1234 ms the file ends in
                    // /ncg_image_1234.jpg under the public Downloads directory.
                    val destFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        .absolutePath + "/ncg_image_" + System.currentTimeMillis() + ".jpg"
                    Logger2.info(downloader.logTag, "realScreenShot destFilePath: $destFilePath")
                    val hashMap = HashMap<String, String>()
                    hashMap["game_code"] = gameCode
                    (AppContextHolder.getReporter() as ReporterImpl).reportEvent("screenshot_save", hashMap)
                    // Stores the task on the downloader before start(), then attaches a
                    // ScreenshotDownloadListener, given the destination path, to whatever
                    // currentTask holds afterwards.
                    val task = FileDownloadTask()
                    downloader.currentTask = task
                    task.start(DownloadRequest(imgData, destFilePath))
                    val currentTask = downloader.currentTask
                    if (currentTask != null) {
                        (currentTask as FileDownloadTask).listener = ScreenshotDownloadListener(downloader, destFilePath)
                    }
                }
            }
            // This branch requests WRITE_EXTERNAL_STORAGE, then starts the save; permission
            // outcomes go to the granted and denied handlers.
            requestStoragePermission(context)
            realScreenShot()
        }
    }

    /**
     * A true value is cached in screenDialogShown, so later calls skip the preference read; false
     * is re-read from gaming_screenshot_dialog/screen_dialog_showed on each call.
     */
    fun isScreenDialogShowed(): Boolean {
        if (screenDialogShown) {
            return true
        }
        screenDialogShown =
            MainThreadDispatcher.getApplication().getSharedPreferences("gaming_screenshot_dialog", Context.MODE_PRIVATE)
                .getBoolean("screen_dialog_showed", false)
        return screenDialogShown
    }
}
