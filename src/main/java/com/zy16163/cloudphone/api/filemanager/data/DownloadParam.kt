/*
 * Request body listing the files to download, with action defaulting to "download".
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class DownloadParam(
    val files: List<FileDownloadParam>,
    val action: String = "download"
)
