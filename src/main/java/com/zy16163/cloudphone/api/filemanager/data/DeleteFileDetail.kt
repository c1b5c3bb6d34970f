package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 删除文件请求参数
 */
@JsonClass(generateAdapter = true)
class DeleteFileDetail(
  @Json(name = "file_name") val fileName: String? = null
)
