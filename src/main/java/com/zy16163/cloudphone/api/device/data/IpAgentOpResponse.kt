/*
 * Carries the optional main device IP agent record, left null when the JSON lacks it.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class IpAgentOpResponse {
    @Json(name = "main_device_ip_agent")
    var mainDeviceIpAgent: MainDeviceIpAgentResponse? = null
}
