/*
 * Paged file-listing request; action defaults to "list_all_file", and pageSize is serialized as
 * page_size.
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.Json as JsonField
import com.squareup.moshi.JsonClass as JsonModel

@JsonModel(generateAdapter = true)
class ListFileParam(
  val action: String = "list_all_file",
  val page: Int,
  @JsonField(name = "page_size")
  val pageSize: Int
)
