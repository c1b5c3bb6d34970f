/*
 * Adds the gateway_url and root JSON fields to what DeviceInfo already carries.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Api实现：云机详情信息
 */
@JsonClass(generateAdapter = true)
class DeviceDetailInfo : DeviceInfo() {
    @Json(name = "gateway_url")
    var gatewayUrl: String? = null

    @Json(name = "root")
    var root: Boolean = false
}
