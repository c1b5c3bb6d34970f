package com.zy16163.cloudphone.api.filemanager.data

import com.zy16163.cloudphone.core.Json
import com.zy16163.cloudphone.core.JsonClass

/**
 * Mirrors PushFileDetail: an optional, nullable "file_name".
 */
@JsonClass(generateAdapter = true)
public class ResetFileDetail(
  @Json(name = "file_name")
  public val fileName: String? = null
)
