package com.zy16163.cloudphone.api.device.data

import com.zy16163.cloudphone.core.Json
import com.zy16163.cloudphone.core.JsonClass
import java.io.Serializable

/**
 * The timestamp defaults to 0 when the key is absent.
 */
@JsonClass(generateAdapter = true)
class ServerInfoResponse : Serializable {
    @Json(name = "timestamp")
    var timestamp = 0L
}
