/*
 * Request body whose single action field defaults to "list_name".
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.JsonClass as JsonModel

@JsonModel(generateAdapter = true)
class ListAllFileNameParam(
  val action: String = "list_name"
)
