/*
 * Holds the main device's IP agent address and enabled flag, read from the keys "ip" and
 * "enabled".
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class MainDeviceIpAgentResponse {
    @Json(name = "ip")
    var ip: String? = null

    @Json(name = "enabled")
    var enabled: Boolean = false
}
