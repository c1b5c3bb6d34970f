package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 打开app 指定app请求参数
 */
@JsonClass(generateAdapter = true)
class BatchOperateAppParam(
  @Json(name = "device_ids") val deviceIdList: List<String>,
  @Json(name = "package_name") val packageName: String,
  @Json(name = "launch_activity") val launchActivity: String? = null,
  // action，默认为start
  val action: String = "start"
)
