/*
 * Serializable holder for a file picker token, mapped to the JSON key "token".
 */
package com.zy16163.cloudphone.filepicker

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.io.Serializable

@JsonClass(generateAdapter = true)
class FilePickerToken(
    @Json(name = "token") val filePickerToken: String? = null
) : Serializable
