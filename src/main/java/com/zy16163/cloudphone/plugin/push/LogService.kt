/*
 * Uploads the log files stored in a requested time range and reports each resulting URL to the
 * server. submitUpload checks the request and hands an UploadTask to a thread pool. The task lists
 * the log files in the range, uploads each one and passes every non-empty URL to postUploadResult.
 * postUploadResult sends the user id, URL and times from a coroutine on the IO dispatcher.
 * Outcomes are only logged; no caller receives a result.
 */
package com.zy16163.cloudphone.plugin.push

import android.text.TextUtils
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.AppScope
import com.zy16163.cloudphone.core.FileUploaderFactory
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ThreadPools
import com.zy16163.cloudphone.core.UploadCallback
import com.zy16163.cloudphone.core.UploadLogApi
import com.zy16163.cloudphone.api.push.data.response.ResponseUploadLog
import com.zy16163.cloudphone.utils.StorageUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

object LogService {
    /**
     * Runs on a pool thread, so listing and uploading the files happen off the thread that called
     * submitUpload.
     */
    private class UploadTask(private val request: ResponseUploadLog) : Runnable {
        override fun run() {
            // Files come from the app's log directory, filtered by the request's start and end
            // times.
            val logFiles = Logger2.getLogFiles(StorageUtil.getLgDir(MainThreadDispatcher.getApplication()).absolutePath, request.startTime, request.endTime)
            if (logFiles.isEmpty()) {
                // No log files in the range: report a placeholder url instead
                postUploadResult(request.userId, "https://logs.example/LogServiceIsFine_" + request.startTime + "-" + request.endTime, request.startTime, request.endTime)
                return
            }
            // Each file gets its own uploader and callback. The callback captures index, so
            // successes report distinct end times: with endTime 1000, the files at index 0, 1 and
            // 2 report 1000, 1001 and 1002. request.token must be non-null here, or !! throws on
            // the pool thread.
            for ((index, file: String) in logFiles.withIndex()) {
                FileUploaderFactory.create("cgc", true).upload(file, request.token!!, object : UploadCallback {
                    override fun onProgress(filePath: String, progress: Int) {}
                    override fun onSuccess(filePath: String, url: String?, extra: String?) {
                        Logger2.debug(TAG, "onSuccess url " + url)
                        // A null or empty URL skips the report, but the file is still deleted
                        // below.
                        if (!TextUtils.isEmpty(url)) {
                            // The reported end time is offset by the file's index
                            postUploadResult(request.userId, url!!, request.startTime, request.endTime + index)
                        }
                        File(filePath).delete()
                    }

                    override fun onError(filePath: String, errCode: Int, errMsg: String?) {
                        Logger2.warn(TAG, "errCode $errCode, errMsg $errMsg")
                        File(filePath).delete()
                    }
                })
            }
        }
    }

    private const val TAG = "LogService"
    /**
     * Nothing is sent unless both userId and url are non-empty. The request is launched on
     * AppScope with Dispatchers.IO, so this method returns at once.
     */
    fun postUploadResult(userId: String?, url: String, startTime: Long, endTime: Long) {
        Logger2.debug(TAG, "postUploadResult $userId, $url, $startTime, $endTime")
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(url)) {
            AppScope.launch(Dispatchers.IO) {
                val api = ServiceLocator.get(UploadLogApi::class.java)
                val params = LinkedHashMap<String, Any>()
                params["user_id"] = userId!!
                params["url"] = url
                // toInt() keeps only the low 32 bits, so times beyond the Int range wrap.
                params["begin_time"] = startTime.toInt()
                params["end_time"] = endTime.toInt()
                val result = api.uploadLog(params)
                // Three outcomes are told apart. Failure carries its own code and message,
                // ErrorResult is read through ApiErrorHelper, and any other result is cast to
                // Success; each branch only logs.
                if (result is ApiResult.Failure) {
                    Logger2.debug(TAG, "post upload result [" + url + "] failed, " + result.code + ", " + result.message)
                    return@launch
                } else if (result is ApiResult.ErrorResult) {
                    Logger2.debug(TAG, "post upload result [" + url + "] failed, " + ApiErrorHelper.getCode(result) + ", " + ApiErrorHelper.getMessage(result))
                    return@launch
                } else {
                    (result as ApiResult.Success).value
                    Logger2.debug(TAG, java.lang.String.format("post upload result [%s] success", url))
                    return@launch
                }
            }
        }
    }

    /**
     * A request with a null userId, or one where isValid() is false, is logged and dropped without
     * starting a task.
     */
    fun submitUpload(req: ResponseUploadLog) {
        if (req.userId == null || !req.isValid()) {
            Logger2.warn("not valid param ResponseUploadLog", req.userId)
        } else {
            ThreadPools.execute2(UploadTask(req))
        }
    }

    /**
     * Delegates unchanged to submitUpload.
     */
    fun upload(req: ResponseUploadLog) {
        submitUpload(req)
    }
}
