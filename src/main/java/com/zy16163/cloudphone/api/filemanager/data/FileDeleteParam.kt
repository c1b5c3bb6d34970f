/*
 * Request item naming one file to delete; file_name may be absent or null.
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class FileDeleteParam(
    @Json(name = "file_name") val fileName: String? = null
)
