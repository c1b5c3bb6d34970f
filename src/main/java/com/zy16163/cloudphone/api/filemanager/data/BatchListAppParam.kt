package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * list apps 请求参数
 *
 * @property deviceIdList device 列表
 * @property action 行为
 */
@JsonClass(generateAdapter = true)
class BatchListAppParam(
  @Json(name = "device_ids") val deviceIdList: List<String>,
  val action: String = "list"
)
