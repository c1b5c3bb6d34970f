/*
 * Runs a started foreground service that takes a list of files from its start intent and sends
 * each one to the server. For each file it computes an MD5 off the main thread and first calls
 * FileManagerApi.fastShareFile; a zero response code ends the work there, and any other code falls
 * back to a full upload through the FileUploader, followed by notifyDownload reporting the URL and
 * MD5. Each status change is written to UploadManager.fileStatusMap, and some are also posted on
 * EventBus as ResponseFileUploadState. A running total of pending file sizes drives the
 * notification text, and the service stops itself once UploadManager reports that all files are
 * finished.
 */
package com.zy16163.cloudphone.plugin.filemanager.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.zy16163.cloudphone.core.AccountProvider
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.Drawables
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.FileManagerApi
import com.zy16163.cloudphone.core.FileSizeFormatter
import com.zy16163.cloudphone.core.FileUploader
import com.zy16163.cloudphone.core.FileUploaderFactory
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.core.Md5Util
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.StringRes
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.UploadCallback
import com.zy16163.cloudphone.core.UploadManager
import com.zy16163.cloudphone.core.intOrZero
import com.zy16163.cloudphone.core.orDefault
import com.zy16163.cloudphone.core.errorMessage
import com.zy16163.cloudphone.api.filemanager.data.ApkInfo
import com.zy16163.cloudphone.api.filemanager.data.DownloadParam
import com.zy16163.cloudphone.api.filemanager.data.FastShareFile
import com.zy16163.cloudphone.api.filemanager.data.FileDownloadParam
import com.zy16163.cloudphone.api.filemanager.data.FileInfo
import com.zy16163.cloudphone.api.filemanager.data.ImageInfo
import com.zy16163.cloudphone.api.filemanager.data.UploadStatus
import com.zy16163.cloudphone.api.filemanager.data.VideoInfo
import com.zy16163.cloudphone.api.push.data.response.ResponseFileUploadState

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UploadService : Service() {
    companion object {
        private const val TAG = "UploadService"
        /**
         * Intent extra keys read in onStartCommand: a serializable ArrayList<FileInfo> and two
         * token strings, one used for images and videos and one for every other file type.
         */
        const val UPLOAD_FILE_PATH_LIST = "UPLOAD_FILE_PATH_LIST"
        const val UPLOAD_PERMANENTLY_TOKEN = "UPLOAD_PERMANENTLY_TOKEN"
        const val UPLOAD_NORMAL_TOKEN = "UPLOAD_NORMAL_TOKEN"
    }

    /**
     * Created in onCreate, which Android runs before any onStartCommand, so
     * updateNotificationProgress can rely on it being set once uploads begin.
     */
    private var notificationBuilder: NotificationCompat.Builder? = null
    /**
     * Created once in onCreate and shared by every full upload; if it is null, the ?. call in
     * uploadFile skips the upload.
     */
    private var uploadCache: FileUploader? = null
    /**
     * Running sum of fileSize across every start command. onStartCommand adds to it, and each
     * terminal status in updateUploadStatus subtracts that file's size. For example, starting with
     * files of 3 MB and 5 MB gives 8 MB, and after the first file finishes the notification shows
     * 5 MB.
     */
    private var totalPendingSize: Long = 0

    /**
     * Builds an event holding one FileState entry keyed by file name. If fileName is null, the
     * event is returned with no entry. Fields that exist only on ApkInfo or VideoInfo are left
     * null for other subclasses.
     */
    private fun createFileUploadState(
        fileInfo: FileInfo,
        uploadStatus: UploadStatus
    ): ResponseFileUploadState {
        val fileUploadState = ResponseFileUploadState()
        val fileName = fileInfo.fileName ?: return fileUploadState
        fileUploadState.fileStateMap?.put(
            fileName,
            ResponseFileUploadState.FileState().apply {
                this.fileName = fileInfo.fileName
                this.filePath = fileInfo.filePath
                this.mimeType = fileInfo.mimeType
                this.appName = if (fileInfo is ApkInfo) fileInfo.appName else null
                this.size = fileInfo.fileSize
                this.duration = if (fileInfo is VideoInfo) fileInfo.duration else null
                this.packageName = if (fileInfo is ApkInfo) fileInfo.packageName else null
                this.versionName = if (fileInfo is ApkInfo) fileInfo.versionName else null
                this.uploadStatus = uploadStatus
            }
        )
        return fileUploadState
    }

    /**
     * Sums the sizes of files that have a non-empty path and ignores entries without one. A null
     * or empty list gives 0.
     */
    private fun totalFileSize(fileInfoList: List<FileInfo>?): Long {
        if (fileInfoList.isNullOrEmpty()) {
            return 0
        }
        var totalSize: Long = 0
        fileInfoList.forEach {
            if (!it.filePath.isNullOrEmpty()) {
                totalSize += it.fileSize
            }
        }
        return totalSize
    }

    /**
     * Reports an uploaded file's URL and MD5 so the server can start its download. Every
     * non-success outcome, including a Success whose code is not 0, retries once by recursing with
     * retryTime + 1. Starting from 0: the first failure gives 0 + 1 < 2, so it retries with 1; a
     * second failure gives 1 + 1 < 2 false, so failCallback runs.
     */
    private suspend fun notifyDownload(
        fileInfo: FileInfo,
        url: String,
        md5: String,
        retryTime: Int,
        successCallback: () -> Unit,
        failCallback: () -> Unit,
    ) {
        val fileManagerInterface = ServiceLocator.getService(FileManagerApi::class.java)
        val downloadParam = DownloadParam(
            listOf(
                FileDownloadParam(
                    fileInfo.fileName,
                    url,
                    md5,
                    fileInfo.mimeType,
                    if (fileInfo is VideoInfo) fileInfo.duration else null,
                    if (fileInfo is ApkInfo) fileInfo.packageName else null,
                    if (fileInfo is ApkInfo) fileInfo.appName else null,
                    if (fileInfo is ApkInfo) fileInfo.versionName else null,
                    null,
                    fileInfo.fileSize
                )
            )
        )
        // The caller runs this on Dispatchers.IO. Both callbacks are switched to Dispatchers.Main,
        // so the status updates they trigger run on the main thread.
        val apiResult = fileManagerInterface.notifyDownload(downloadParam)
        when (apiResult) {
            is ApiResult.Failure -> {
                if (retryTime + 1 < 2) {
                    notifyDownload(
                        fileInfo,
                        url,
                        md5,
                        retryTime + 1,
                        successCallback,
                        failCallback
                    )
                } else {
                    withContext(Dispatchers.Main) {
                        failCallback.invoke()
                    }
                    Logger2.info(TAG, "notify download fail")
                }
            }

            is ApiResult.ErrorResult -> {
                if (retryTime + 1 < 2) {
                    notifyDownload(
                        fileInfo,
                        url,
                        md5,
                        retryTime + 1,
                        successCallback,
                        failCallback
                    )
                } else {
                    withContext(Dispatchers.Main) {
                        failCallback.invoke()
                    }
                    Logger2.info(TAG, "notify download fail")
                }
            }

            is ApiResult.Success -> {
                // A transport-level Success still needs a zero code in the response body to count
                // as delivered.
                if (apiResult.data.code == 0) {
                    withContext(Dispatchers.Main) {
                        successCallback.invoke()
                    }
                    Logger2.info(TAG, "notify download success")
                } else {
                    if (retryTime + 1 < 2) {
                        notifyDownload(
                            fileInfo,
                            url,
                            md5,
                            retryTime + 1,
                            successCallback,
                            failCallback
                        )
                    } else {
                        withContext(Dispatchers.Main) {
                            failCallback.invoke()
                        }
                        Logger2.info(TAG, "notify download fail")
                    }
                }
            }
        }
    }


    /**
     * Stops the service only when UploadManager reports every tracked file as finished. Because of
     * that check, a file ending while others are still in flight leaves the foreground
     * notification in place.
     */
    private fun removeForegroundNotification() {
        if (!UploadManager.isAllFinished()) {
            return
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Logger2.info(TAG, "remove foreground notification")
                // Removes the notification as well as leaving the foreground state, so the
                // progress text does not linger after the work ends.
                stopForeground(STOP_FOREGROUND_REMOVE)
            }
            stopSelf() //结束服务
        } catch (e: Exception) {
            Logger2.error(TAG, e, "stop Service fail")
        }
    }

    /**
     * 更新通知栏中待上传的文件大小
     */
    private fun updateNotificationProgress(size: Long) {
        // Updates the text only for a logged-in user and a positive size. When the total reaches 0
        // the text is left as it was, and the service is expected to stop soon after. Reusing id 1
        // replaces the notification passed to startForeground.
        if (notificationBuilder != null && ServiceLocator.getService(AccountProvider::class.java).isLoggedIn() && size.orDefault(0L) > 0) {
            notificationBuilder!!.setContentText(
                getString(
                    StringRes.upload_perform_message,
                    FileSizeFormatter.format(size.orDefault(0L))
                )
            )
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).notify(
                1,
                notificationBuilder!!.build()
            )
        }
    }

    /**
     * 更新文件状态(并根据状态决定移除前台notification)
     */
    private fun updateUploadStatus(fileInfo: FileInfo, uploadStatus: UploadStatus) {
        // UploadFail, Downloading, NotifyFail and NotifySuccess are the terminal states. Only
        // these release the file's size from the pending total and give the service a chance to
        // stop. Checking, Uploading and UploadSuccess are recorded without either effect.
        UploadManager.fileStatusMap[fileInfo] = uploadStatus
        if (uploadStatus == UploadStatus.UploadFail || uploadStatus == UploadStatus.Downloading || uploadStatus == UploadStatus.NotifyFail || uploadStatus == UploadStatus.NotifySuccess) {
            if (uploadStatus == UploadStatus.UploadFail || uploadStatus == UploadStatus.NotifyFail) {
                // Only the two failure states are posted here. NotifySuccess and Downloading
                // update the map but send no EventBus event.
                EventBus.getDefault().post(createFileUploadState(fileInfo, uploadStatus))
            }
            totalPendingSize -= fileInfo.fileSize
            updateNotificationProgress(totalPendingSize)
            removeForegroundNotification()
        }
    }

    /**
     * Moves one file from Checking to a terminal status. A missing token or path fails at once.
     * Otherwise the file's MD5 is sent to fastShareFile, and a non-zero code falls through to the
     * full upload.
     */
    private fun uploadFile(fileInfo: FileInfo, permanentlyToken: String?, normalToken: String?) {
        UploadManager.fileStatusMap[fileInfo] = UploadStatus.Checking
        EventBus.getDefault().post(createFileUploadState(fileInfo, UploadStatus.Checking))
        // Images and videos use the permanent token, and every other FileInfo subclass uses the
        // normal one.
        val token = if (fileInfo is ImageInfo || fileInfo is VideoInfo) {
            permanentlyToken
        } else {
            normalToken
        }
        if (token != null && fileInfo.filePath !== null) {
            // Runs on the main dispatcher so status and notification updates happen on the main
            // thread. Only the MD5 hashing is moved to IO.
            CoroutineScope(Dispatchers.Main).launch {
                Logger2.info(TAG, "before calculate md5")
                val fileMd5 = withContext(Dispatchers.IO) {
                    Md5Util.getFileMd5(File(fileInfo.filePath!!))
                }
                Logger2.info(TAG, "after calculate md5 = $fileMd5")
                val fileManagerInterface = ServiceLocator.getService(FileManagerApi::class.java)
                val apiResult = fileManagerInterface.fastShareFile(
                    FastShareFile(
                        fileInfo.fileName,
                        fileInfo.mimeType,
                        if (fileInfo is VideoInfo) fileInfo.duration else null,
                        if (fileInfo is ApkInfo) fileInfo.appName else null,
                        if (fileInfo is ApkInfo) fileInfo.packageName else null,
                        null,
                        if (fileInfo is ApkInfo) fileInfo.versionName else null,
                        fileInfo.fileSize,
                        fileMd5
                    )
                )
                when (apiResult) {
                    is ApiResult.Failure -> {
                        val errorMessage = apiResult.errorMessage
                        // A failed fast-share request is not retried and does not fall back to a
                        // full upload; the file goes straight to UploadFail.
                        updateUploadStatus(fileInfo, UploadStatus.UploadFail)
                        ToastUtils.showToastText(errorMessage)
                    }

                    is ApiResult.ErrorResult -> {
                        val errorMessage = ApiErrorHelper.getErrorMessage(apiResult)
                        updateUploadStatus(fileInfo, UploadStatus.UploadFail)
                        ToastUtils.showToastText(errorMessage)
                    }

                    is ApiResult.Success -> {
                        // A non-zero code means the fast path did not apply, so the whole file is
                        // uploaded with the chosen token.
                        if (apiResult.data.code != 0) {
                            MainThreadDispatcher.runWhenInitialized {
                                ToastUtils.showToastText("使用传统上传")
                            }
                            // Set directly rather than through updateUploadStatus because
                            // Uploading is not terminal and must not change the pending total.
                            UploadManager.fileStatusMap[fileInfo] = UploadStatus.Uploading
                            EventBus.getDefault().post(createFileUploadState(fileInfo, UploadStatus.Uploading))
                            uploadCache?.upload(
                                fileInfo.filePath!!,
                                token,
                                object : UploadCallback {
                                    override fun onSuccess(
                                        filePath: String,
                                        url: String?,
                                        objectKey: String?
                                    ) {
                                        // The object key returned by the uploader takes precedence
                                        // over the locally computed MD5 whenever it is non-null.
                                        val fileMd5new = objectKey ?: fileMd5
                                        MainThreadDispatcher.runWhenInitialized {
                                            ToastUtils.showToastText("fp上传完成")
                                        }
                                        // The uploader callback's thread is not fixed here, so the
                                        // follow-up work is moved back onto the main dispatcher.
                                        CoroutineScope(Dispatchers.Main).launch {
                                            Logger2.info(
                                                TAG,
                                                "upload file success, fileSize: ${
                                                    FileSizeFormatter.format(fileInfo.fileSize)
                                                }"
                                            )
                                            // Recorded without updateUploadStatus because the file
                                            // only reaches a terminal state after the server has
                                            // been notified below.
                                            UploadManager.fileStatusMap[fileInfo] = UploadStatus.UploadSuccess
                                            //上传成功后向服务端通知文件下载地址和MD5
                                            if (!url.isNullOrEmpty()) {
                                                if (!fileMd5new.isNullOrEmpty()) {
                                                    withContext(Dispatchers.IO) {
                                                        notifyDownload(fileInfo, url, fileMd5new,
                                                            0,
                                                            { updateUploadStatus(fileInfo, UploadStatus.NotifySuccess) },
                                                            { updateUploadStatus(fileInfo, UploadStatus.NotifyFail) })
                                                    }
                                                } else {
                                                    updateUploadStatus(fileInfo, UploadStatus.NotifyFail)
                                                }
                                            } else {
                                                updateUploadStatus(fileInfo, UploadStatus.NotifyFail)
                                            }
                                        }
                                    }

                                    // Progress is ignored, so the notification reflects only the
                                    // bytes still pending across whole files, not partial uploads.
                                    override fun onProgress(filePath: String, progress: Int) {
                                        //上传进度,此处不处理
                                    }

                                    override fun onError(
                                        filePath: String,
                                        errorCode: Int,
                                        error: String?
                                    ) {
                                        // Moved onto the main dispatcher so the pending total and
                                        // notification are changed on the same thread as on the
                                        // other paths.
                                        CoroutineScope(Dispatchers.Main).launch {
                                            updateUploadStatus(fileInfo, UploadStatus.UploadFail)
                                        }
                                    }
                                })
                        } else {
                            if (MainThreadDispatcher.getAppComponent().isDebugMode()) {
                                ToastUtils.showToastText("使用秒传")
                            }
                            Logger2.info(
                                TAG,
                                "fast share file success, fileSize: ${
                                    FileSizeFormatter.format(fileInfo.fileSize)
                                }"
                            )
                            // A zero code means the server accepted the file without an upload, so
                            // it is marked Downloading, which counts as terminal here.
                            updateUploadStatus(fileInfo, UploadStatus.Downloading)
                        }
                    }
                }
            }
        } else {
            if (token == null) {
                Logger2.info(TAG, "get token fail, update status fail. fileType: ${fileInfo.mimeType}")
            }
            if (fileInfo.filePath == null) {
                Logger2.info(TAG, "invalid file found, fileInfo: $fileInfo")
            }
            // Runs synchronously on the caller's thread, so the file is released from the pending
            // total before onStartCommand finishes its loop.
            updateUploadStatus(fileInfo, UploadStatus.UploadFail)
        }
    }

    override fun onCreate() {
        super.onCreate()
        Logger2.info(TAG, "onCreate")
        // One uploader is created per service instance and reused for every file uploaded through
        // it.
        uploadCache = FileUploaderFactory.create("cg-image", scene = "file_upload")
        val upTaskTxt = getString(StringRes.upload_task)
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Android 8.0 及以上需要先创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only if it does not already exist. Its importance is fixed
            // when it is first made, so later starts leave the stored settings as they are.
            if (manager.getNotificationChannel("UPLOAD_FILE_FOREGROUND") == null) {
                val channel = NotificationChannel(
                    "UPLOAD_FILE_FOREGROUND",
                    getString(StringRes.upload_channel_name),
                    NotificationManager.IMPORTANCE_MIN
                )
                channel.description = getString(StringRes.upload_foreground_channel_desc)
                manager.createNotificationChannel(channel)
            }
            notificationBuilder =
                NotificationCompat.Builder(this, "UPLOAD_FILE_FOREGROUND")
        } else {
            notificationBuilder =
                NotificationCompat.Builder(this)
        }
        notificationBuilder!!.setOngoing(true).setSmallIcon(Drawables.ic_upload_notification).setContentTitle(upTaskTxt)
        val notification = notificationBuilder!!.build()
        // Entering the foreground with id 1 here is what later notify and stopForeground calls
        // refer to.
        startForeground(1, notification)
    }

    override fun onDestroy() {
        Logger2.info(TAG, "upload service onDestroy")
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // This can be null, either when the system restarts the service with a null intent or when
        // the extra is missing. In that case nothing is queued, and the service stops unless other
        // files are still unfinished.
        val fileInfoList =
            intent?.getSerializableExtra(UPLOAD_FILE_PATH_LIST) as? ArrayList<FileInfo>
        val permanentlyToken = intent?.getStringExtra(UPLOAD_PERMANENTLY_TOKEN)
        val normalToken = intent?.getStringExtra(UPLOAD_NORMAL_TOKEN)
        Logger2.info(
            TAG,
            "upload service onStartCommand, fileSize: ${fileInfoList?.size?.intOrZero()}, permanentlyToken: ${permanentlyToken?.let { "***" }}, normalToken: ${normalToken?.let { "***" }}"
        )
        // Sizes are added before any upload starts, so a file that fails at once in uploadFile is
        // subtracted from a total that already includes it.
        totalPendingSize += totalFileSize(fileInfoList)
        updateNotificationProgress(totalPendingSize)
        fileInfoList?.forEach {
            uploadFile(it, permanentlyToken, normalToken)
        }
        // An empty or missing list still has to reach the stop check, since no uploadFile call
        // would trigger it.
        if (fileInfoList.isNullOrEmpty()) {
            removeForegroundNotification()
        }
        // The default return value from Service governs how the system restarts the service, which
        // is where the null intent handled above comes from.
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Returning null means the service cannot be bound and is driven only through start intents.
     */
    override fun onBind(intent: Intent?): IBinder? {
        Logger2.info(TAG, "upload service onBind")
        return null
    }
}
