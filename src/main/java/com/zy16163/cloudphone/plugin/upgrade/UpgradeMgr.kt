/*
 * Manages the app's self-upgrade: it asks the server for version info, downloads the package to
 * one fixed file, records partial and finished downloads in shared preferences, and launches the
 * system installer. Callers reach it all through the single impl instance. check passes an
 * UpgradeInfo to a callback, and start hands that info to a Downloader whose callbacks return to
 * the same object. Each outcome is then passed on to every registered UpgradeListener. A
 * DownloadCache record (url, byte position, file modification time, md5) ties the stored file to
 * one package, so start and isDownloaded can skip or resume work. install returns silently when
 * the file is absent, so it belongs after a finished download.
 */
package com.zy16163.cloudphone.plugin.upgrade

import androidx.lifecycle.lifecycleScope
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.StrictMode
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.zy16163.cloudphone.api.upgrade.data.UpgradeInfo
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.AppInfo
import com.zy16163.cloudphone.core.Downloader
import com.zy16163.cloudphone.core.ErrorStrings
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.core.Md5Util
import com.zy16163.cloudphone.core.FailCallback
import com.zy16163.cloudphone.core.HostConnection
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.UpgradeApi
import com.zy16163.cloudphone.core.UpgradeChecker
import com.zy16163.cloudphone.network.CGService
import com.zy16163.cloudphone.utils.ApkChannelUtil
import com.zy16163.cloudphone.utils.StorageUtil
import java.io.File
import kotlinx.coroutines.launch

/**
 * 更新相关的操作
 */
object UpgradeMgr {

    /**
     * Preference file and keys that hold the single DownloadCache record; only one download is
     * remembered at a time.
     */
    private const val UPGRADE_PREFS_NAME = "upgrade_cache"
    private const val KEY_URL = "url"
    private const val KEY_PROGRESS = "progress"
    private const val KEY_LAST_MODIFIED = "last"
    private const val KEY_MD5 = "md5"

    /**
     * Fixed name of the package file inside the upgrade directory; each new download reuses this
     * one path.
     */
    private const val UPGRADE_FILE_NAME = "CPUpgrade.apk"

    /**
     * Snapshot of the last known state of the package file, written after pause, error or success
     * and read back before start or isDownloaded.
     */
    private class DownloadCache constructor() {

        var url: String? = null
        var progress: Long = 0
        var lastModified: Long = 0
        var md5: String? = null

        constructor(url: String?, progress: Long, lastModified: Long, md5: String?) : this() {
            this.url = url
            this.progress = progress
            this.lastModified = lastModified
            this.md5 = md5
        }

        /**
         * Refreshes this instance from preferences; missing strings come back as "" and missing
         * numbers as 0, which matches then treats as no record.
         */
        fun load() {
            val prefs = MainThreadDispatcher.getApplication().getSharedPreferences(UPGRADE_PREFS_NAME, Context.MODE_PRIVATE)
            url = prefs.getString(KEY_URL, "")
            progress = prefs.getLong(KEY_PROGRESS, 0)
            lastModified = prefs.getLong(KEY_LAST_MODIFIED, 0)
            md5 = prefs.getString(KEY_MD5, "")
        }

        /**
         * A record counts as a finished download only when url and md5 are non-empty and all four
         * values equal the given ones; pause and error save md5 as "", so their records never
         * match here.
         */
        fun matches(url: String?, progress: Long, modification: Long, md5: String?): Boolean {
            return !TextUtils.isEmpty(this.url)
                    && !TextUtils.isEmpty(this.md5)
                    && this.url == url
                    && this.md5 == md5
                    && this.progress == progress
                    && this.lastModified == modification
        }

        /**
         * apply writes asynchronously, so a load right after save may read the earlier values if
         * the process dies in between.
         */
        fun save() {
            val prefs = MainThreadDispatcher.getApplication().getSharedPreferences(UPGRADE_PREFS_NAME, Context.MODE_PRIVATE)
            prefs.edit().let {
                it.putString(KEY_URL, url)
                it.putLong(KEY_PROGRESS, progress)
                it.putLong(KEY_LAST_MODIFIED, lastModified)
                it.putString(KEY_MD5, md5)
                it.apply()
            }
        }
    }

    /**
     * Receives download events. onInfo comes when a download starts or is skipped, and onStop
     * comes on cancel or pause. onFail carries a readable reason, and onComplete comes when the
     * file is ready.
     */
    interface UpgradeListener {
        fun onProgress(current: Long, total: Long)

        fun onInfo(info: UpgradeInfo)

        fun onFail(code: Int, msg: String?)

        fun onComplete()

        fun onStop()
    }

    interface Upgrader {
        /**
         * 检查更新
         */
        fun check(activity: AppCompatActivity, channel: String?, ignorable: Boolean, callback: UpgradeChecker.UpgradeCallback)

        /**
         * 开始下载
         */
        fun start(info: UpgradeInfo, force: Boolean)

        fun cancel()

        /**
         * 安装
         */
        fun install(context: Context)

        /**
         * 是否已经下载升级包（根据返回的升级信息和下载的更新包判断）
         */
        fun isDownloaded(info: UpgradeInfo): Boolean

        fun addListener(listener: UpgradeListener)
        fun removeListener(listener: UpgradeListener)
    }

    /**
     * Holds the upgrade state and is also the Downloader's listener, so download callbacks update
     * the cache and are then forwarded to listeners.
     */
    private class UpgradeImpl : Upgrader, Downloader.DownloadListener {

        /**
         * Set by start; pause, error, md5 check and success read url and md5 from it, and install
         * uses its url as a fallback link.
         */
        private var upgradeInfo: UpgradeInfo? = null
        /**
         * Created lazily on the first start and reused afterwards; cancel does nothing to it
         * before then.
         */
        private var downloader: Downloader.DownloadController? = null
        private val cache = DownloadCache()

        /**
         * A HashSet, so adding the same listener twice has no effect; listeners must be removed to
         * stop receiving events.
         */
        private val listeners: MutableSet<UpgradeListener> = HashSet(2)

        /**
         * The request runs in the activity's lifecycleScope, so it is cancelled if the activity is
         * destroyed first; the channel falls back to the app's own channel when null or empty.
         */
        override fun check(activity: AppCompatActivity, channel: String?, ignorable: Boolean, callback: UpgradeChecker.UpgradeCallback) {
            val code = AppInfo.getVersionCode()
            val ch = if (channel.isNullOrEmpty()) ApkChannelUtil.getCurrentChannel() else channel
            CGService.serverHolder.requestDomain(object : HostConnection {
                override fun start(success: Runnable?, retry: FailCallback?) {
                    // 协程实现
                    val scope = activity.lifecycleScope
                    scope.launch {
                        val result = ServiceLocator.get(UpgradeApi::class.java)
                            .checkUpgrade(code, MainThreadDispatcher.getApplication().packageName, ch)
                        when (result) {
                            is ApiResult.Failure -> {
                                // Both failure kinds are reported, then offered to retry; the
                                // toast shows only when there is no retry callback or it declines.
                                val errorCode = result.code
                                ApiErrorHelper.report(result)
                                // 判断是否重试
                                if (retry?.onFail(errorCode) != true) ToastUtils.showToastText("\u7f51\u7edc\u8fde\u63a5\u9519\u8bef[$errorCode]")
                            }
                            is ApiResult.ErrorResult -> {
                                val errorCode = ApiErrorHelper.code(result)
                                ApiErrorHelper.report(result)
                                if (retry?.onFail(errorCode) != true) ToastUtils.showToastText("\u7f51\u7edc\u8fde\u63a5\u9519\u8bef[$errorCode]")
                            }
                            is ApiResult.Success -> {
                                val info = result.value
                                // Tells the domain holder the request worked before the result is
                                // inspected.
                                success?.run()
                                // Cleared first so every path below, including the early return,
                                // leaves it false unless a newer version is found.
                                info.hasUpgrade = false
                                // When the caller allows skipping and this exact non-forced
                                // version matches the stored one, the callback still gets the info
                                // but with hasUpgrade false.
                                if (ignorable && isSavedVersion(info)) {
                                    callback.onUpgradeInfo(info)
                                    return@launch
                                }
                                info.tips = if (TextUtils.isEmpty(info.tips)) getErrorMessage(ErrorStrings.find_new_package_tip) else info.tips
                                // Example: installed code 10 and server version 12 sets
                                // hasUpgrade; server version 10 or lower leaves it false and
                                // deletes any leftover package file.
                                if (info.version > code) {
                                    info.hasUpgrade = true
                                } else {
                                    // 判断是否有缓存文件，有则删除
                                    val apkFile = upgradeFile
                                    if (apkFile.exists()) apkFile.delete()
                                }
                                callback.onUpgradeInfo(info)
                            }
                        }
                    }
                }
            })
        }

        /**
         * Pauses the downloader, which should later call onPause, and also tells listeners to stop
         * at once, so they may get onStop twice.
         */
        override fun cancel() {
            if (null != downloader) {
                downloader!!.pause()
            }
            for (listener in listeners) {
                listener.onStop()
            }
        }

        /**
         * True only when the file exists, the version is not a stored one, and the cached record
         * shows a complete download of this url, size and md5 with the file's current modification
         * time.
         */
        override fun isDownloaded(info: UpgradeInfo): Boolean {
            val apkFile = upgradeFile
            if (!apkFile.exists()) {
                return false
            }
            cache.load()
            return !isSavedVersion(info)
                    && cache.matches(info.downloadUrl, info.size, apkFile.lastModified(), info.md5)
        }

        override fun addListener(listener: UpgradeListener) {
            listeners.add(listener)
        }

        /**
         * Forwards the downloader's byte counts unchanged.
         */
        override fun onProgress(downloadedSize: Long, totalSize: Long) {
            for (l in listeners) {
                l.onProgress(downloadedSize, totalSize)
            }
        }

        /**
         * Saves the byte position with an empty md5, so a later start can resume from this point
         * but will not treat the file as complete.
         */
        override fun onPause(position: Long) {
            if (upgradeInfo != null) {
                val url: String? = upgradeInfo?.downloadUrl
                val modification = upgradeFile.lastModified()
                DownloadCache(url, position, modification, "").save()
            }
            for (l in listeners) {
                l.onStop()
            }
        }

        /**
         * Saves the resume point as in onPause, maps the downloader's code to a readable reason,
         * logs it, sends an analytics event and tells listeners.
         */
        override fun onError(code: Int, msg: String?, position: Long) {
            if (upgradeInfo != null) {
                val url: String? = upgradeInfo?.downloadUrl
                val modification = upgradeFile.lastModified()
                DownloadCache(url, position, modification, "").save()
            }
            val reason: String? =
                when (code) {
                    1 -> {
                        getErrorMessage(ErrorStrings.download_error_no_network)
                    }
                    2 -> {
                        getErrorMessage(ErrorStrings.download_error_io)
                    }
                    3 -> {
                        getErrorMessage(ErrorStrings.download_error_md5)
                    }
                    4 -> {
                        getErrorMessage(ErrorStrings.download_error_response)
                    }
                    5 -> {
                        getErrorMessage(ErrorStrings.download_error_file_size)
                    }
                    6 -> {
                        getErrorMessage(ErrorStrings.download_error_url)
                    }
                    else -> throw IllegalArgumentException("unknown error code")
                }
            Logger2.info(TAG, "onFail, downloadCode: $code, msg: $msg, desc: $reason, position: $position, downloadUrl: ${upgradeInfo?.downloadUrl}")
            ServiceLocator.get(Analytics3::class.java).trackEventId(50001, mapOf(
                "error_code" to code,
                "error_message" to reason,
                "error_detail" to msg.orEmpty(),
                "download_url" to upgradeInfo?.downloadUrl.orEmpty(),
                "info_md5" to upgradeInfo?.md5.orEmpty()
            )
            )
            for (l in listeners) {
                l.onFail(code, reason)
            }
        }

        /**
         * Checks the finished file against the expected md5 without regard to case; with no
         * upgrade info or an empty md5 the check fails.
         */
        override fun onCheckFile(file: File): Boolean {
            val md5 = null != upgradeInfo && !upgradeInfo!!.md5.isNullOrEmpty()
            return if (!md5) {
                false
            } else {
                val current: String? = Md5Util.md5(file)
                Logger2.info(TAG, "check file md5: $current")
                null != current && current.equals(upgradeInfo?.md5, ignoreCase = true)
            }
        }

        /**
         * Saves the file length as progress with the real md5, the only record that matches()
         * accepts as complete.
         */
        override fun onSuccess(file: File) {
            if (upgradeInfo != null) {
                val url: String? = upgradeInfo?.downloadUrl
                val modification = file.lastModified()
                val md5: String? = upgradeInfo?.md5
                DownloadCache(url, file.length(), modification, md5).save()
            }
            for (l in listeners) {
                l.onComplete()
            }
        }

        override fun removeListener(listener: UpgradeListener) {
            listeners.remove(listener)
        }

        /**
         * Remembers the info for the download callbacks, then either reports completion from the
         * cache, resumes, or downloads from zero.
         */
        override fun start(info: UpgradeInfo, force: Boolean) {
            upgradeInfo = info
            val apkFile = upgradeFile
            var progress = 0L
            cache.load()

            // 开始下载
            if (downloader == null) {
                downloader = Downloader.create()
            }
            // Unless forced, a matching complete record skips downloading and sends onInfo then
            // onComplete to listeners.
            if (!force && cache.matches(info.downloadUrl, info.size, apkFile.lastModified(), info.md5)) {
                for (l in listeners) {
                    l.onInfo(info)
                }
                for (l in listeners) {
                    l.onComplete()
                }
                return
            }
            // A resume needs the same url and an unchanged file. Example: a cached url equal to
            // the new one, the file's time equal to the stored time and progress 4096 resume at
            // byte 4096; any difference, or force, starts from 0.
            if (!force && cache.url == info.downloadUrl && apkFile.exists() && apkFile.isFile && cache.lastModified == apkFile.lastModified()) {
                progress = cache.progress
            }
            // The listener is attached right after start is requested, and onInfo goes to
            // listeners last.
            downloader!!.start(Downloader.DownloadInfo(info.downloadUrl, upgradeDir, UPGRADE_FILE_NAME, info.size, progress))
            downloader!!.setListener(this)
            for (l in listeners) {
                l.onInfo(info)
            }
        }

        /**
         * Does nothing if no package file exists. From API 24 it shares the file through a content
         * Uri; on older systems it passes a plain file path.
         */
        override fun install(context: Context) {
            val apkFile = upgradeFile
            if (!apkFile.exists()) {
                return
            }
            val version: Int = Build.VERSION.SDK_INT
            Logger2.debug(TAG, "current version : $version")
            if (version >= 24) {

                var uri: Uri?

                try {
                    Logger2.debug(TAG, "current packageName : " + context.packageName)
                    // Apk内容提供者
                    uri = FileProvider.getUriForFile(
                        context,
                        MainThreadDispatcher.getApplication().packageName + ".upgrade.fileprovider",
                        apkFile
                    )
                } catch (e: IllegalArgumentException) {
                    StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
                    // Apk文件
                    uri = Uri.fromFile(apkFile)
                } catch (throwable: Throwable) {
                    Logger2.warn(throwable)
                    // Any other failure opens the package's download url, or the service's h5Url
                    // if there is no url, instead of installing.
                    val url = upgradeInfo?.let {
                        if (!TextUtils.isEmpty(it.downloadUrl)) it.downloadUrl else CGService.instance.h5Url
                    } ?: CGService.instance.h5Url
                    openOrCopyUrl(context, url)
                    return
                }

                try {
                    // Read permission lets the installer open the content Uri; a missing installer
                    // activity is caught and ignored.
                    val install = Intent(Intent.ACTION_VIEW) // 执行动作
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    install.setDataAndType(uri, "application/vnd.android.package-archive")
                    context.startActivity(install)
                } catch (ignore: Exception) {
                }
            } else {
                try {
                    val uri = Uri.parse("file://" + apkFile.path)
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(uri, "application/vnd.android.package-archive")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                } catch (ignore: Exception) {
                }
            }
        }

        /**
         * Tries to open the link in a viewer, and copies it to the clipboard and shows a toast
         * whether or not that worked.
         */
        fun openOrCopyUrl(context: Context, downloadUrl: String?) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(downloadUrl)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (ignore: Exception) {
            }
            val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboardManager.setPrimaryClip(ClipData.newPlainText("", downloadUrl))
            ToastUtils.showToastText("copied download url")
        }

        /**
         * Rebuilt on each access, so it always reflects the current upgrade directory from
         * StorageUtil.
         */
        private val upgradeFile: File
            get() = File(upgradeDir, "CPUpgrade.apk")

        private val upgradeDir: String
            get() {
                var upgradeDir = StorageUtil.getUpgradeDir(false).absolutePath
                return upgradeDir
            }

        /**
         * Resolves a string resource through the application context, so it also works in
         * callbacks that have no activity.
         */
        private fun getErrorMessage(res: Int): String {
            return MainThreadDispatcher.getApplication().getString(res)
        }

        // 检查是否是已保存的版本
        private fun isSavedVersion(resp: UpgradeInfo?): Boolean {
            // True only for a non-null response with a positive version, not forced, whose version
            // equals the long stored under "V" in the "UPGRADE" preferences; forced updates are
            // never treated as stored.
            val res: Boolean
            res = (null != resp && resp.version > 0 && !resp.forceUpdate
                    && (MainThreadDispatcher.getApplication().getSharedPreferences("UPGRADE", Context.MODE_PRIVATE)
                .getLong("V", 0) == resp.version))
            return res
        }

        companion object {

            private const val TAG = "UpgradeMgr"
        }
    }

    /**
     * Single shared instance; because it holds listeners and download state, every caller sees the
     * same upgrade progress.
     */
    @JvmField
    val impl: Upgrader = UpgradeImpl()
}
