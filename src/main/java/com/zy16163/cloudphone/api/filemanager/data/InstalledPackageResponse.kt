package com.zy16163.cloudphone.api.filemanager.data

import com.zy16163.cloudphone.core.Json
import com.zy16163.cloudphone.core.JsonClass

/**
 * 云手机安装应用列表
 *
 * @property packageList 安装应用列表
 */
@JsonClass(generateAdapter = true)
data class InstalledPackageResponse(
    @Json(name = "package_list") val packageList: List<InstalledPackageDetail>? = null
)
