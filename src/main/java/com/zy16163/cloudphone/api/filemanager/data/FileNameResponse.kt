package com.zy16163.cloudphone.api.filemanager.data

import com.zy16163.cloudphone.core.JsonField
import com.zy16163.cloudphone.core.JsonModel

/**
 * The default lets a missing file_name parse as null.
 */
@JsonModel(generateAdapter = true)
class FileNameResponse(@JsonField(name = "file_name") val fileName: String? = null)
