package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 安装 APK 到云手机请求的参数
 *
 * @property files 需要安装的文件列表
 * @property deviceIds 需要安装的云手机 id
 * @property action 操作
 */
@JsonClass(generateAdapter = true)
data class InstallParam(
    val files: List<FileInstallParam>? = null,
    @Json(name = "device_ids") val deviceIds: List<String>? = null,
    val action: String = "install"
)
