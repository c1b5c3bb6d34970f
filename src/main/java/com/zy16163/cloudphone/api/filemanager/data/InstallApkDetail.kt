/*
 * Holds an optional file name, mapped by Moshi to the JSON key file_name.
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InstallApkDetail(
    @Json(name = "file_name") var fileName: String? = null
)
