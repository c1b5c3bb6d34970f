package com.zy16163.cloudphone.api.filemanager.data

/**
 * Checking, then the upload and notify states, then the download and install states; the enum is
 * declared in that order.
 */
enum class UploadStatus {
    Checking, // 正在检查

    Uploading, // 上传中
    UploadSuccess, // 上传成功
    UploadFail, // 上传失败
    NotifySuccess, // 通知更新成功
    NotifyFail, // 通知更新失败

    Downloading, // 下载中
    DownloadSuccess, // 下载成功
    DownloadFail, // 下载失败
    InstallSuccess, // 安装成功
}
