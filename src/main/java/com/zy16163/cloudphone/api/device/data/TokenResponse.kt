/*
 * Serializable holder for a token and its lifetime; the expire setter turns the lifetime into
 * milliseconds and an absolute expiry instant.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class TokenResponse : Serializable {
    @Json(name = "token")
    var token: String? = null

    /**
     * 单位：秒
     */
    @Json(name = "expire")
    var expire: Long = 0
        set(value) {
            // Stores milliseconds: setting 60 stores 60000, and expireTime becomes the current
            // time plus 60000.
            field = value * 1000
            expireTime = System.currentTimeMillis() + field
        }

    /**
     * Stays 0 until expire is assigned.
     */
    var expireTime = 0L
}
