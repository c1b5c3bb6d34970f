package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 云手机安装应用列表
 *
 * @property packageList 安装应用列表
 */
@JsonClass(generateAdapter = true)
data class InstalledPackageResponse(
    @Json(name = "package_list") val packageList: List<InstalledPackageDetail>? = null
)
