/*
 * Gets a file's MIME type from the extension in its file URI, and measures the data behind a URI
 * off the main thread. For content URIs, and on Android Q and later for any non-file scheme, the
 * size comes from the provider's size column. File URIs are measured on disk, and every other case
 * gives 0.
 */
package com.zy16163.cloudphone.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.zy16163.cloudphone.core.FilePathUtil
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.MainThreadDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

object FileUtil {

    /**
     * Returns null when the file is null or has no usable extension; the found type is logged only
     * in debug builds.
     */
    fun getMimeType(file: File?): String? {
        val extension = getFileExtension(file)
        return if (file != null && extension != null && extension.isNotBlank()) {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                .also { if (MainThreadDispatcher.getAppComponent().isDebug()) Logger2.info("FileUtil", "get file mime type: $it") }
        } else {
            Logger2.info("FileUtil", "get file mime type fail: name -> ${file?.name}, extension -> $extension")
            null
        }
    }

    private fun getFileExtension(file: File?): String? {
        return if (file != null)
            // The file is turned into a URI string first because getFileExtensionFromUrl parses
            // URLs, taking the text after the last dot of the name as the extension.
            MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString())
        else
            null
    }

    /**
     * Returns null only for a null URI; every other way of failing to find a size yields 0.
     */
    suspend fun getFileSize(context: Context, uri: Uri?): Long? {
        return withContext(Dispatchers.IO) {
            uri?.let {
                val scheme = uri.scheme
                // The query runs before the scheme is checked, so on the file-scheme branch
                // its cursor is never read.
                val cursor = context.contentResolver.query(uri, null, null, null, null)
                // File URIs, and below Android Q all non-content URIs, are measured through the file system
                if (ContentResolver.SCHEME_CONTENT.equals(scheme, true) ||
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !ContentResolver.SCHEME_FILE.equals(scheme, true))) {
                    cursor?.use { c ->
                        val columnIndex = c.getColumnIndex(OpenableColumns.SIZE)
                        // A missing size column, an empty cursor or a null size all give 0 rather
                        // than null.
                        return@use if (columnIndex >= 0 && c.moveToFirst() && !c.isNull(columnIndex))
                            c.getLong(columnIndex)
                        else
                            0L
                    } ?: 0L
                } else if (ContentResolver.SCHEME_FILE.equals(scheme, true)) {
                    val path = FilePathUtil.getPath(it)
                    // A path FilePathUtil cannot resolve gives 0, and File.length also reports 0
                    // for a missing file.
                    path?.let { File(path).length() } ?: 0L
                } else {
                    0L
                }
            }
        }
    }
}
