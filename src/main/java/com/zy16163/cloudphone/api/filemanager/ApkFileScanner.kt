/*
 * Builds ApkInfo lists for the file manager in two ways. One uses APK files found through
 * MediaStoreScanner whose packages are not installed; the other uses installed packages whose APK
 * can be read. Both run their package work on Dispatchers.IO, skip system packages and share
 * buildApkInfo for name, version and package fields. Only for installed packages does buildApkInfo
 * fill the file path, size, name and MIME type; the disk path sets those itself afterwards from
 * the scanned file.
 */
package com.zy16163.cloudphone.api.filemanager

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.zy16163.cloudphone.core.AppInfo
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.api.filemanager.data.ApkInfo
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 文件扫描
 */
internal object ApkFileScanner {

    /**
     * 获取未安装的apk文件信息，过滤掉已安装的包和系统包
     * @see com.zy16163.cloudphone.api.filemanager.data.ApkInfo
     */
    suspend fun getUnInstalledApkInfoList(context: Context): List<ApkInfo> {
        Logger2.info("ApkFileScanner", "start scan uninstalled apk info")
        // Runs on the caller's dispatcher, since it comes before withContext; only the parsing
        // below moves to IO.
        val apkListFile = MediaStoreScanner.scanApkFile(context)
        Logger2.info("ApkFileScanner", "apk list file size is ${apkListFile.size}")
        val diskApkList = mutableListOf<ApkInfo>()
        return withContext(Dispatchers.IO) {
            apkListFile.forEach { file ->
                try {
                    // Flags 0 reads only the basic package fields from the archive; a null result
                    // means the file is not usable as a package, and it is dropped.
                    val packageInfo = context.packageManager.getPackageArchiveInfo(file.absolutePath, 0)
                    if (packageInfo != null) {
                        // Pointing both source dirs at the archive lets loadLabel in buildApkInfo
                        // read the app name from the uninstalled file.
                        packageInfo.applicationInfo!!.sourceDir = file.absolutePath
                        packageInfo.applicationInfo!!.publicSourceDir = file.absolutePath
                        // Keeps the first file seen for each package name; a later APK with the
                        // same package name, even another version, is skipped.
                        if (!AppInfo.isAppInstalled(context, packageInfo.packageName)
                            && packageInfo.applicationInfo!!.flags and ApplicationInfo.FLAG_SYSTEM == 0
                            && !diskApkList.map { it.packageName }.contains(packageInfo.packageName)
                        ) {
                            val apkInfo = buildApkInfo(context.packageManager, packageInfo, false)
                            apkInfo.filePath = file.absolutePath
                            apkInfo.fileSize = file.length()
                            // For example, /sdcard/Download/game.apk gives game.apk.
                            apkInfo.fileName = apkInfo.filePath?.substringAfterLast('/')
                            apkInfo.mimeType = "application/vnd.android.package-archive"
                            diskApkList.add(apkInfo)
                        }
                    }
                } catch (e: Exception) {
                    // Catching per file means a broken APK loses only its own entry, not the whole
                    // scan.
                    Logger2.error("ApkFileScanner", e, "get unInstalled apk list fail")
                }
            }
            diskApkList
        }
    }

    /**
     * 获取已安装的文件信息，过滤掉系统包
     * @see com.zy16163.cloudphone.api.filemanager.data.ApkInfo
     */
    suspend fun getInstalledApkInfoList(context: Context): List<ApkInfo> {
        return withContext(Dispatchers.IO) {
            val installedApkList = mutableListOf<ApkInfo>()
            val packageManager = context.packageManager
            packageManager?.getInstalledPackages(0)?.forEach { packageInfo ->
                if ((packageInfo.applicationInfo!!.flags and ApplicationInfo.FLAG_SYSTEM == 0)
                    && packageInfo.packageName != context.packageName
                ) {
                    val sourceDir: String = packageInfo.applicationInfo!!.sourceDir
                    // 需要判断sourceDir是否可读
                    if ((sourceDir.isNotEmpty()) && File(sourceDir).canRead()) {
                        val mApkInfo = buildApkInfo(packageManager, packageInfo, true)
                        installedApkList.add(mApkInfo)
                    }
                }
            }
            installedApkList
        }
    }

    private fun buildApkInfo(packageManager: PackageManager, packageInfo: PackageInfo, isInstalled: Boolean): ApkInfo {
        return ApkInfo().apply {
            val ai = packageInfo.applicationInfo!!
            appName = ai.loadLabel(packageManager).toString()
            versionName = packageInfo.versionName
            this.packageName = packageInfo.packageName
            if (isInstalled) {
                filePath = ai.sourceDir
                ai.sourceDir?.let { fileSize = File(it).length() }
                // The name is built from the package, so com.example.app becomes
                // com.example.app.apk.
                this.fileName = packageInfo.packageName + ".apk"
                mimeType = "application/vnd.android.package-archive"
            }
            // Path and size are logged only here, because for disk files the caller fills them in
            // after this returns.
            if (isInstalled) {
                Logger2.info(
                    "ApkFileScanner",
                    "isInstall: $isInstalled, appName: $appName, versionName: $versionName, packageName: $packageName, size:$fileSize, sourceDir: $filePath"
                )
            } else {
                Logger2.info(
                    "ApkFileScanner",
                    "isInstall: $isInstalled, appName: $appName, versionName: $versionName, packageName: $packageName"
                )
            }
        }
    }

}
