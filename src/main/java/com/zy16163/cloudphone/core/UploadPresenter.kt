/*
 * Builds one start intent that carries the picked files and both tokens, and stops the same
 * service by class from the application context.
 */
package com.zy16163.cloudphone.core

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.zy16163.cloudphone.api.filemanager.data.FileInfo
import com.zy16163.cloudphone.plugin.filemanager.service.UploadService as UploadWorkService

/**
 * Hands picked files to the background upload service and stops it when the account goes away.
 */
class UploadPresenter {

    fun upload(context: Context, files: ArrayList<FileInfo>, permanentToken: String, normalToken: String) {
        // Each call starts the service or, if it is already running, delivers this intent to it
        // again; ContextCompat uses plain startService below API 26.
        val intent = Intent(context, UploadWorkService::class.java)
            .putExtra(UploadWorkService.UPLOAD_FILE_PATH_LIST, files)
            .putExtra(UploadWorkService.UPLOAD_PERMANENTLY_TOKEN, permanentToken)
            .putExtra(UploadWorkService.UPLOAD_NORMAL_TOKEN, normalToken)
        // The service puts itself in the foreground as soon as it is created.
        ContextCompat.startForegroundService(context, intent)
    }

    fun release() {
        // The application context lets this run with no activity at hand; stopping a service that
        // is not running does nothing.
        val context = MainThreadDispatcher.getApplication()
        context.stopService(Intent(context, UploadWorkService::class.java))
    }
}
