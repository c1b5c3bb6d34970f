/*
 * JSON keys match property names; action defaults to delete_db when absent.
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public class ResetFileParam(
  public val files: List<ResetFileDetail>,
  public val action: String = "delete_db"
)
