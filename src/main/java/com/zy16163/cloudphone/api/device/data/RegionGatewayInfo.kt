/*
 * Mutable holder for a region name, empty by default, and an optional gateway URL read from
 * "gateway".
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RegionGatewayInfo {
    @Json(name = "gateway")
    var gatewayUrl: String? = null

    @Json(name = "region")
    var region: String = ""
}
