/*
 * The upload method has a default body that looks up UploadPresenter in ServiceLocator on each
 * call, so implementers need no upload code of their own.
 */
package com.zy16163.cloudphone.core

import android.content.Context
import com.zy16163.cloudphone.api.filemanager.data.FileInfo

/**
 * File upload of the "file_manager" plugin: picked files go to the background upload service.
 */
interface UploadService {

    /**
     * Images and videos are uploaded with [permanentToken], other files with [normalToken].
     */
    fun upload(context: Context, files: ArrayList<FileInfo>, permanentToken: String, normalToken: String) {
        ServiceLocator.get(UploadPresenter::class.java).upload(context, files, permanentToken, normalToken)
    }
}
