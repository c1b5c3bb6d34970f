/*
 * One page of FileResponse entries, with remain and total counts defaulting to zero.
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.JsonClass as JsonModel

@JsonModel(generateAdapter = true)
class ListFileDetail(
  val files: List<FileResponse>,
  val remain: Long = 0,
  val total: Int = 0
)
