/*
 * A Moshi-mapped result that holds a numeric code and a message, with defaults of 0 and "ok".
 */
package com.zy16163.cloudphone.api.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SuccessMsg {
    @Json(name = "code")
    var code = 0

    @Json(name = "msg")
    var msg = "ok"
}
