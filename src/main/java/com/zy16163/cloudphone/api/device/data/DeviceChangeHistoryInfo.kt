package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Api实现：变更记录
 */
@JsonClass(generateAdapter = true)
class DeviceChangeHistoryInfo(
    val total: Int = 0,
    @Json(name = "records") val changeHistoryList: List<DeviceChangeHistoryDetail> = emptyList(),
)
