/*
 * Describes an APK file with its package name, app name and version, and loads its icon on the IO
 * dispatcher: from the installed app when the package is present, otherwise from the archive at
 * filePath.
 */
package com.zy16163.cloudphone.api.filemanager.data

import android.graphics.drawable.Drawable
import com.zy16163.cloudphone.core.AppInfo
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.MainThreadDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 安装包文件
 */
class ApkInfo : FileInfo() {
  companion object {
    const val TAG = "ApkInfo"

    /**
     * The standard MIME type for Android package archives.
     */
    const val MIME_TYPE = "application/vnd.android.package-archive"
  }

  var packageName: String? = null

  var appName: String? = null

  var versionName: String? = null

  suspend fun getIcon(): Drawable? {
    Logger2.info(TAG, "get icon task")
    return withContext(Dispatchers.IO) {
      // Returns null without any lookup when packageName or filePath is null or blank; the local
      // snapshots keep every later check on the same values.
      val packageNameSnapshot = packageName ?: return@withContext null
      val filePathSnapshot = filePath ?: return@withContext null
      if (packageNameSnapshot.isBlank() || filePathSnapshot.isBlank()) {
        return@withContext null
      }

      val iconDrawable = try {
        val context = MainThreadDispatcher.getApplication()
        val installed = AppInfo.isAppInstalled(context, packageNameSnapshot)
        //对应app已安装直接通过PackageManager获取图标，否则尝试直接获取安装包中的图标
        if (installed) {
          context.packageManager.getApplicationIcon(packageNameSnapshot)
        } else {
          val packageManager = context.packageManager
          val appInfo = packageManager
            .getPackageArchiveInfo(filePathSnapshot, 0)
            ?.apply {
              // Pointing both source dirs at the archive lets loadIcon read resources from the
              // uninstalled file.
              applicationInfo?.sourceDir = filePathSnapshot
              applicationInfo?.publicSourceDir = filePathSnapshot
            }?.applicationInfo
          appInfo?.loadIcon(context.packageManager)
        }
      } catch (e: Exception) {
        Logger2.error(TAG, e, "get icon error, packageName: $packageNameSnapshot")
        null
      }
      return@withContext iconDrawable
    }
  }
}
