/*
 * Downloads a URL to a local file and hands the File to every callback waiting on that URL. load
 * answers at once when the file already exists. Otherwise the first request for a URL starts a
 * download, and later requests join its callback list in downloads. Finishing, by success or by
 * error, removes the URL's entry, so a later load starts afresh.
 */
package com.zy16163.cloudphone.core

import java.io.File

class ImageDownloader {

    /**
     * Keyed by URL; an entry exists only while its download is in flight.
     */
    private val downloads = mutableMapOf<String, MutableList<DataCallback<File>>>()
    private val tag = "ImageLoaderDownloadImpl"

    private fun downloadFile(url: String, file: String) {
        if (url.isEmpty() || file.isEmpty()) {
            return
        }
        val downloadController = Downloader.create()
        // Data goes to this temporary path first and is renamed to the target only on success.
        val tempPath = "${file}_tmp"
        val downloadInfo = Downloader.DownloadInfo(url, tempPath)
        downloadController.start(downloadInfo)
        downloadController.setListener(object : Downloader.DownloadListener {
            override fun onError(code: Int, msg: String?, currentSize: Long) {
                Logger2.logError(tag, "download $url failed, $code, $msg")
                File(tempPath).delete()
                val callbacks = downloads.remove(url)
                callbacks?.let {
                    for (handle in it) {
                        // A failed download notifies each waiting callback with null.
                        handle.onResult(null)
                    }
                }
            }

            override fun onPause(pauseSize: Long) {
            }

            override fun onProgress(currentSize: Long, totalSize: Long) {

            }

            override fun onSuccess(result: File?) {
                Logger2.logInfo(tag, "download $url success")
                val newFile = File(file)
                result?.run {
                    renameTo(newFile)
                    delete()
                }
                val callbacks = downloads.remove(url)
                callbacks?.also {
                    for (handle in it) {
                        handle.onResult(newFile)
                    }
                }
            }

            override fun onCheckFile(result: File?): Boolean {
                return true
            }
        })
    }

    fun load(url: String, savePath: String, callback: DataCallback<File>) {
        Logger2.logInfo(tag, "load url $url, savePath $savePath")
        // Empty input returns without ever invoking the callback.
        if (url.isEmpty() || savePath.isEmpty()) {
            return
        }
        val file = File(savePath)
        if (file.isFile && file.exists()) {
            Logger2.logInfo(tag, "$savePath is already exists")
            callback.onResult(file)
            return
        }
        // A joining caller's savePath is ignored; it receives the file at the path of the request
        // that started the download.
        if (downloads.containsKey(url)) {
            downloads[url]!!.add(callback)
            return
        }
        downloads[url] = mutableListOf()
        downloads[url]!!.add(callback)

        downloadFile(url, savePath)
    }
}
