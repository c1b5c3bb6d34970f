/*
 * Serializable holder for a single timestamp read from the "timestamp" JSON key, defaulting to 0.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class ServerInfoResponse : Serializable {
    @Json(name = "timestamp")
    var timestamp = 0L
}
