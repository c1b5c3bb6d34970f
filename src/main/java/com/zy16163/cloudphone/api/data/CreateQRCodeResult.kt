package com.zy16163.cloudphone.api.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Holds an id, an expiry, a remaining time and the code text from the keys id, expires, time_left
 * and qrcode; any absent key gets the default shown.
 */
@JsonClass(generateAdapter = true)
data class CreateQRCodeResult(
    @param:Json(name = "id")
    val id: String? = null,
    @param:Json(name = "expires")
    val expires: Long = 0L,
    @param:Json(name = "time_left")
    val timeLeft: Int = 0,
    @param:Json(name = "qrcode")
    val qrcode: String? = null,
)
