/*
 * Carries one optional file name, read from and written as file_name.
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public class ResetFileDetail(
  @Json(name = "file_name")
  public val fileName: String? = null
)
