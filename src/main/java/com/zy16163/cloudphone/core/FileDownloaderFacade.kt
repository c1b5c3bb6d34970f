/*
 * Routes a file download by its inputs. A null or empty URL does nothing. A missing local path
 * sends the URL through httpLoader with the context. Otherwise localLoader receives both the URL
 * and the path.
 */
package com.zy16163.cloudphone.core

import android.content.Context
import java.io.File

object FileDownloaderFacade {
    @JvmField
    val httpLoader = ImageLoader()
    @JvmField
    val cacheLoader = CacheLoader()
    @JvmField
    val localLoader = ImageDownloader()
    fun download(context: Context, imgUrl: String?, localPath: String?, callback: DataCallback<File>) {
        if (imgUrl == null || imgUrl.isEmpty()) return
        if (localPath == null || localPath.isEmpty()) httpLoader.load(context, imgUrl, callback)
        else localLoader.load(imgUrl, localPath, callback)
    }
}
