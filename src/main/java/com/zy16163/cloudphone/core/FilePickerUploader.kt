/*
 * Uploads local files over HTTPS on a background thread and sends progress, success and failure to
 * listeners kept per file path. startUpload registers the path in listenersByPath and schedules
 * performUpload through ThreadPools; while the path stays in the map, further calls only add
 * listeners. performUpload streams the file as the POST body and reads the "url" field of a 200
 * reply, reporting other outcomes through onError. The pool's onResult callback removes the path,
 * so the same file can be uploaded again. Every map access, including each listener call, happens
 * under the map's lock.
 */
package com.zy16163.cloudphone.core

import android.text.TextUtils
import com.quavino.gaming.core.DynamicDomain
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject
import kotlin.text.Charsets as TextCharsets

class FilePickerUploader(private val project: String, useBlueDomain: Boolean) {
    private val logTag = "FilePicker"
    private val uploadUrl: String = (if (useBlueDomain) "$altUploadDomain/" else "$uploadDomain/") + project + "/file/new/"
    private val listenersByPath = HashMap<String, HashSet<UploadListener>>()

    companion object {
        /** Domains of the upload server; the app's server setting (BaseApplication) may repoint them. */
        @JvmStatic
        var uploadDomain = "upload.example"

        // Chosen over uploadDomain when useBlueDomain is true; both are read only in the
        // constructor, so changing them affects only uploaders built afterwards.
        @JvmStatic
        var altUploadDomain = "alt-upload.example"
    }

    /**
     * errorCode is the HTTP status, or -1 when an exception ended the upload.
     */
    interface UploadListener {
        fun onProgress(filePath: String, progress: Int)
        fun onSuccess(filePath: String, fileServerPath: String)
        fun onError(filePath: String, errorCode: Int, errorMessage: String?)
    }

    /**
     * Expects startUpload to have put the path's set in the map first; otherwise every callback
     * lookup finds nothing and is skipped.
     */
    private fun performUpload(filePath: String, fpToken: String) {
        val file = File(filePath)
        val fileSize = file.length()
        // Opened inside the try, so a missing file is reported through onError.
        var inputStream: FileInputStream? = null

        Logger2.info(logTag, "project $project, upload file $filePath ($fileSize)")

        var os: OutputStream? = null
        var reader: BufferedReader? = null

        try {
            inputStream = FileInputStream(filePath)
            val urlConnection = (URL(
                "https://${DynamicDomain.ins().getBlueFp(uploadUrl)}"
            ).openConnection() as HttpsURLConnection).apply {
                useCaches = false
                doOutput = true
                doInput = true
                requestMethod = "POST"
                setRequestProperty("User-Agent", "com.example.filepicker/1.0.0")
                setRequestProperty("Accept", "*/*")
                setRequestProperty("Authorization", fpToken)
                setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            }

            os = urlConnection.outputStream

            var total = 0L
            val buffer = ByteArray(1024 * 4)
            var length: Int
            while (inputStream.read(buffer).also { length = it } != -1) {
                if (length <= 0) continue
                os.write(buffer, 0, length)
                total += length
                // This is a percentage of the length read before the stream was opened: with
                // 10,000 bytes, 8,192 sent gives 81 and the final 1,808 bring it to 100.
                val progress = (total * 100.0f / fileSize).toInt()
                synchronized(listenersByPath) {
                    listenersByPath[filePath]?.forEach { it.onProgress(filePath, progress) }
                }
            }
            // The body ends with CRLF after the file bytes, so the server receives fileSize + 2
            // bytes.
            os.write("\r\n".toByteArray(TextCharsets.UTF_8))
            os.flush()

            // Only 200 counts as success; any other status reads errorStream and ends in onError
            // with that status.
            val retCode = urlConnection.responseCode
            val errMsg = urlConnection.responseMessage
            Logger2.info(logTag, "retCode $retCode, errMsg $errMsg")

            reader = BufferedReader(
                InputStreamReader(if (retCode == 200) urlConnection.inputStream else urlConnection.errorStream)
            )
            val result = StreamUtils.readText(reader)
            if (retCode == 200) {
                Logger2.info(logTag, "result json:$result")
                // A body that is not JSON or lacks "url" throws here and is reported by the catch
                // below with code -1.
                val remoteUrl = JSONObject(result).getString("url")
                synchronized(listenersByPath) {
                    listenersByPath[filePath]?.forEach { it.onSuccess(filePath, remoteUrl) }
                }
            } else {
                Logger2.info(logTag, "errorInfo:$result")
                synchronized(listenersByPath) {
                    // The message joins the status text and the body, e.g. "Bad Request[...]".
                    listenersByPath[filePath]?.forEach { it.onError(filePath, retCode, "$errMsg[$result]") }
                }
            }
        } catch (e: Exception) {
            Logger2.error(logTag, e)
            synchronized(listenersByPath) {
                listenersByPath[filePath]?.forEach { it.onError(filePath, -1, e.message) }
            }
        } finally {
            try {
                inputStream?.close()
                os?.close()
                reader?.close()
            } catch (e: Exception) {
                // close failures are ignored
            }
        }
    }

    fun startUpload(filePath: String, token: String, listener: UploadListener?) {
        if (TextUtils.isEmpty(filePath)) {
            return
        }

        synchronized(listenersByPath) {
            // A duplicate path starts nothing new; its listener joins the running upload's set
            // below.
            if (listenersByPath.containsKey(filePath)) {
                Logger2.info(logTag, "filePath $filePath is already in uploading...")
            } else {
                listenersByPath[filePath] = HashSet()
                ThreadPools.executeNamed(
                    "${logTag}_${project}_upload",
                    { performUpload(filePath, token) },
                    object : ThreadPools.Callback<Any> {
                        override fun onResult(result: Any?) {
                            Logger2.info(logTag, "finish callback, $filePath")
                            synchronized(listenersByPath) {
                                // Drops the finished upload's listeners; a later call for this
                                // path starts a fresh upload.
                                listenersByPath.remove(filePath)
                            }
                        }
                    }
                )
            }

            // The lock is still held and every listener call takes it too, so this listener is in
            // the set before the first callback for the path can fire.
            if (listener != null) {
                listenersByPath[filePath]?.add(listener)
            }
        }
    }
}
