/*
 * Holds the files and device ids for a request whose action string defaults to push when not
 * given.
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public class PushFileParam(
  @Json(name = "files")
  public val files: List<PushFileDetail>,
  @Json(name = "device_ids")
  public val deviceIdList: List<String>,
  @Json(name = "action")
  public val action: String = "push"
)
