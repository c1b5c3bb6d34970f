/*
 * Every callback names the local file path, so one listener can follow several uploads at once and
 * tell their events apart.
 */
package com.zy16163.cloudphone.core

/**
 * Told how a file upload goes: progress in whole percent, then either success with the file's
 * remote url (and the server's md5 of it, when it sends one) or an error code with a message.
 */
interface UploadCallback {
    fun onProgress(filePath: String, progress: Int)

    fun onSuccess(filePath: String, url: String?, objectKey: String?)

    fun onError(filePath: String, errorCode: Int, errorMessage: String?)
}
