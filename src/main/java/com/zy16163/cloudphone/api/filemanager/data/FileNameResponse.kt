/*
 * Response holding an optional file name read from the file_name key.
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.Json as JsonField
import com.squareup.moshi.JsonClass as JsonModel

@JsonModel(generateAdapter = true)
class FileNameResponse(@JsonField(name = "file_name") val fileName: String? = null)
