package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.JsonClass

/**
 * 删除文件请求参数
 *
 * ```kt
 * let data = {
 *   action: "delete",
 *   files: [{
 *     file_name: "test.txt"
 *   }]
 * };
 * ```
 */
@JsonClass(generateAdapter = true)
class DeleteFileParam(
  val files: List<DeleteFileDetail>,
  val action: String = "delete"
)
