package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 云手机中安装应用详细信息
 *
 * @property appName 应用名
 * @property packageName 包名
 * @property launchActivity 启动 activity
 */
@JsonClass(generateAdapter = true)
data class InstalledPackageDetail(
    @Json(name = "app_name") val appName: String? = null,
    @Json(name = "package_name") val packageName: String? = null,
    @Json(name = "launch_activity") val launchActivity: String? = null
)
