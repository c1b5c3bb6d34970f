/*
 * Request body carrying only an optional file name, serialized under the file_name key.
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.Json as JsonField
import com.squareup.moshi.JsonClass as JsonModel

@JsonModel(generateAdapter = true)
class FileInstallParam(
    @JsonField(name = "file_name") val fileName: String? = null,
)
