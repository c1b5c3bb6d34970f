/*
 * Carries upgrade details: download location, checksum, size, times, version data, tips, and force
 * and availability flags. Every parameter has a default, so any subset may come from JSON. md5,
 * size, version and tips use their own names as keys.
 */
package com.zy16163.cloudphone.api.upgrade.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class UpgradeInfo(
        @Json(name = "download_url") var downloadUrl: String? = null,
        @Json(name = "force_update") var forceUpdate: Boolean = false,
        var md5: String? = null,
        var size: Long = 0,
        @Json(name = "create_time") var create_time: Long = 0,
        @Json(name = "update_time") var updateTime: Long = 0,
        var version: Long = 0,
        @Json(name = "version_name") var versionName: String? = null,
        var tips: String? = null,
        @Json(name = "has_upgrade") var hasUpgrade: Boolean = false
) : Serializable
