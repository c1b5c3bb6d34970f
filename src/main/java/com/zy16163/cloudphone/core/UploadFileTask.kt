/*
 * Uploads a local file as a chunked HTTP POST and reports progress, success or error through an
 * optional callback. Call configure first to set the URL, path, token and callback, then run.
 * Cancel may come from another thread: the volatile flag is checked after each chunk. A 200 reply
 * is parsed as JSON and its url and md5 go to onSuccess. Any other status sends the error body to
 * onError, and any exception is reported with code -6.
 */
package com.zy16163.cloudphone.core

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

class UploadFileTask : Runnable, CancellableRunnable {
    private var httpUrl: String? = null
    private var callBack: UploadCallback? = null
    /**
     * Volatile so a cancel from another thread is seen by the upload loop without locking.
     */
    @Volatile
    private var cancelled = false
    private var filePath = ""
    private var token = ""

    private fun uploadFile(filePath: String, token: String) {
        // File.length gives 0 for a missing file. The stream open below then throws, which is
        // reported as -6.
        val fileLen = File(filePath).length()
        Logger2.log(
            TAG,
            "httpUrl: " + httpUrl + ", upload file " + filePath + " (" + fileLen + ")"
        )

        // Declared outside the try so finally can close whatever was opened before a failure.
        var fi: FileInputStream? = null
        var conn: HttpURLConnection? = null
        var os: OutputStream? = null
        var br: BufferedReader? = null
        try {
            fi = FileUtils.wrapInputStream(FileInputStream(filePath), filePath)
            val url = URL(httpUrl)
            conn = url.openConnection() as HttpURLConnection
            conn.useCaches = false
            conn.doOutput = true
            conn.doInput = true

            conn.requestMethod = "POST"
            conn.setRequestProperty("User-Agent", "com.netease.ps.filepicker/1.0.0")
            conn.setRequestProperty("Accept", "*/*")
            conn.setRequestProperty("Connection", "Keep-Alive")
            conn.setRequestProperty("Authorization", token)
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            // Streams the body in 4096-byte chunks instead of buffering it all to compute a
            // length.
            conn.setChunkedStreamingMode(4096)
            run {
                os = conn.outputStream
                var uploadedLen: Long = 0
                val buf = ByteArray(4096)
                var readLen: Int
                do {
                    readLen = fi.read(buf)
                    if (readLen > 0) {
                        os!!.write(buf, 0, readLen)
                        uploadedLen += readLen.toLong()
                        // Example: 1500 of 3000 bytes gives 1500*100.0f/3000 = 50. An empty file
                        // reads -1 at once, so no progress is reported.
                        val progress1: Int = (uploadedLen * 100.0f / fileLen).toInt()
                        // Reads the field once, so a concurrent cancel(true) cannot clear it
                        // between the null check and the call.
                        val callBack = callBack
                        callBack?.onProgress(filePath, progress1)
                    }
                } while (readLen != -1 && !cancelled)
                // Returns before reading any response, so no callback fires. Finally still closes
                // the streams.
                if (cancelled) {
                    Logger2.log(TAG, "cancel this task, filePath: $filePath")
                    return
                }
            }
            val retCode = conn.responseCode
            val errMsg = conn.responseMessage
            Logger2.log(TAG, "retCode $retCode, errMsg $errMsg")
            // Only exactly 200 counts as success. Every other status goes to onError.
            if (retCode != 200) {
                br = BufferedReader(InputStreamReader(conn.errorStream))
                val errorInfo = StreamUtils.readAll(br)
                Logger2.log(TAG, "errorInfo:$errorInfo")
                val callBack = callBack
                callBack?.onError(filePath, retCode, errMsg + "[" + errorInfo + "]")
            } else {
                br = BufferedReader(InputStreamReader(conn.inputStream))
                val response = StreamUtils.readAll(br)
                Logger2.log(TAG, "result json:$response")
                // getString throws if url or md5 is missing. That error is caught below and
                // reported as -6.
                val json = JSONObject(response)
                val url2 = json.getString("url")
                val md5 = json.getString("md5")
                val callBack = callBack
                callBack?.onSuccess(filePath, url2, md5)
            }
        } catch (e: Exception) {
            Logger2.logException(TAG, e)
            val callBack = callBack
            callBack?.onError(filePath, -6, e.message)
        } finally {
            try {
                if (fi != null) fi.closeInputStream()
                if (os != null) os!!.closeOutputStream()
                if (br != null) br.closeQuietly()
                conn!!.disconnect()
            } catch (inner: Exception) {
            }
        }
    }

    /**
     * Returns this as the cancel handle. It must be called before run, or the URL is null.
     */
    fun configure(
        httpUrl: String,
        filePath: String,
        token: String,
        callBack: UploadCallback?
    ): CancellableRunnable {
        this.httpUrl = httpUrl
        this.filePath = filePath
        this.token = token
        this.callBack = callBack
        return this
    }

    /**
     * Passing true drops the callback, so no later progress calls reach the caller.
     */
    override fun cancel(resetCallback: Boolean) {
        if (resetCallback) callBack = null
        cancelled = true
    }

    override fun run() {
        uploadFile(filePath, token)
    }

    companion object {
        private const val TAG = "UploadFileTask"
    }
}
