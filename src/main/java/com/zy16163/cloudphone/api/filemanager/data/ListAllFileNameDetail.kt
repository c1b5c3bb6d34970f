/*
 * Response payload of file names; files is required and has no default.
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.JsonClass as JsonModel

@JsonModel(generateAdapter = true)
class ListAllFileNameDetail(
  val files: List<String>
)
