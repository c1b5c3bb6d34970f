package com.zy16163.cloudphone.api.filemanager.data

import com.zy16163.cloudphone.core.JsonField
import com.zy16163.cloudphone.core.JsonModel

/**
 * Every field has a default, so any JSON object parses, including an empty one.
 */
@JsonModel(generateAdapter = true)
class FileInstallParam(
    @JsonField(name = "file_name") val fileName: String? = null,
)
