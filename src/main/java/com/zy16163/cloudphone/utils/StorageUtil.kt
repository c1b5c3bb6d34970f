/*
 * Resolves the app's working folders: subfolders of the external cache, the public Downloads
 * folder, a database folder and an upgrade folder under internal files. Most getters create the
 * folder only when asked. The database folder is always created, and the image cache can be
 * emptied on an IO coroutine.
 */
package com.zy16163.cloudphone.utils

import android.content.Context
import android.os.Environment
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.MainThreadDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File

object StorageUtil {

    /**
     * Falls back to the private app folder "lg" when external cache is unavailable; getDir creates
     * that folder itself, so autoCreate only matters on the external path.
     */
    fun getLgDir(context: Context, autoCreate: Boolean = false): File {
        return context.externalCacheDir?.let {
            File(it, "lg").apply {
                if (autoCreate && !exists())
                    mkdirs()
            }
        } ?: context.getDir("lg", Context.MODE_PRIVATE)
    }

    fun getImageCacheDir(autoCreate: Boolean = false): File {
        return File(MainThreadDispatcher.getApplication().externalCacheDir, "image_cache").apply {
            // A plain file holding the cache name is removed so the path can become a folder.
            if (exists() && isFile)
                delete()
            if (autoCreate && !exists())
                mkdirs()
        }
    }

    fun clearImageCache() {
        // The caller returns before deletion finishes, and only the folder's contents are deleted
        // while the folder stays.
        GlobalScope.launch(Dispatchers.IO) {
            getImageCacheDir().also {
                if (it.exists())
                    try {
                        it.listFiles()?.let {
                            for (f in it)
                                f.deleteRecursively()
                        }

                    } catch (e: Exception) {
                        Logger2.error("StorageUtil", "clear cache error, $e")
                    }
            }
        }
    }

    fun getDownloadDir(autoCreate: Boolean): File {
        val dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        if (autoCreate && !dirPath.exists()) {
            dirPath.mkdirs()
        }
        return dirPath
    }

    fun getDatabaseDir(): File {
        // The folder sits at the path Android would give a database named common, and it is
        // created there as a folder.
        val dirPath = File(MainThreadDispatcher.getApplication().getDatabasePath("common").absolutePath);
        if (!dirPath.exists()) {
            dirPath.mkdirs();
        }
        return dirPath;
    }

    fun getUpgradeDir(autoCreate: Boolean): File {
        val dirPath = File(getFilesDirPath() + "/upgrade")
        if (autoCreate && !dirPath.exists()) {
            dirPath.mkdirs()
        }
        return dirPath
    }

    fun getFilesDirPath(): String {
        return MainThreadDispatcher.getApplication().filesDir.absolutePath
    }
}
