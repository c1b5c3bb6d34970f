package com.zy16163.cloudphone.core

import android.content.ContentResolver
import android.net.Uri

/**
 * Local paths behind uris.
 */
object FilePathUtil {

    /**
     * The file system path of a file:// uri; null for other schemes.
     */
    @JvmStatic
    fun getPath(uri: Uri): String? =
        if (ContentResolver.SCHEME_FILE.equals(uri.scheme, true)) uri.path else null
}
