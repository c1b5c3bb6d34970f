package com.zy16163.cloudphone.api.filemanager.data

import com.zy16163.cloudphone.core.JsonField
import com.zy16163.cloudphone.core.JsonModel

/**
 * page and pageSize are required. Only action defaults, to "list_all_file".
 */
@JsonModel(generateAdapter = true)
class ListFileParam(
  val action: String = "list_all_file",
  val page: Int,
  @JsonField(name = "page_size")
  val pageSize: Int
)
