/*
 * Adapts FilePickerUploader's listener to the app's UploadCallback. upload starts the picker's
 * upload and forwards progress, success and error one to one.
 */
package com.zy16163.cloudphone.core

/**
 * Uploads local files of one project to the file picker server
 * (https://upload.example/<project>/file/new/), one upload per path at a time.
 */
class FileUploader(private val uploader: FilePickerUploader) {

    /**
     * Posts the file's bytes with [token] as authorization; [callback] gets progress and the
     * result on the upload thread.
     */
    fun upload(filePath: String, token: String, callback: UploadCallback?) {
        // A null callback passes a null listener, so the upload still starts but reports to
        // nobody.
        uploader.startUpload(filePath, token, callback?.let { cb ->
            object : FilePickerUploader.UploadListener {
                override fun onProgress(filePath: String, progress: Int) = cb.onProgress(filePath, progress)

                // UploadCallback takes a third value on success; this adapter always passes null.
                override fun onSuccess(filePath: String, fileServerPath: String) =
                    cb.onSuccess(filePath, fileServerPath, null)

                override fun onError(filePath: String, errorCode: Int, errorMessage: String?) =
                    cb.onError(filePath, errorCode, errorMessage)
            }
        })
    }
}
