package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 安装 Apk 到云手机
 *
 * @property files 需要安装的文件列表
 * @property deviceIdList 需要安装到的云手机 id 列表
 * @property action 操作，默认为 install
 */
@JsonClass(generateAdapter = true)
data class InstallApkParam(
    val files: List<InstallApkDetail>,
    @Json(name = "device_ids") val deviceIdList: List<String>,
    val action: String = "install"
)
