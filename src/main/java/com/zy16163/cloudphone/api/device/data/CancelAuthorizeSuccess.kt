/*
 * Holds the cancel_time value of a response as a Long that defaults to 0.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class CancelAuthorizeSuccess: Serializable {
    @Json(name = "cancel_time")
    var cancelTime: Long = 0L
}
