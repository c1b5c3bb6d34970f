package com.zy16163.cloudphone.api.filemanager.data

import com.zy16163.cloudphone.core.Json
import com.zy16163.cloudphone.core.JsonClass

/**
 * 删除文件请求参数
 */
@JsonClass(generateAdapter = true)
class DeleteFileDetail(
  @Json(name = "file_name") val fileName: String? = null
)
