package com.zy16163.cloudphone.api.filemanager.data

import com.zy16163.cloudphone.core.Json
import com.zy16163.cloudphone.core.JsonClass

/**
 * The JSON key is "file_name", not the Kotlin property name.
 */
@JsonClass(generateAdapter = true)
data class InstallApkDetail(
    @Json(name = "file_name") var fileName: String? = null
)
