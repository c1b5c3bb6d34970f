/*
 * Describes a file offered for fast sharing: its name, MIME type, video duration, app name,
 * package, icon, version name, size and hash. Every property is mutable and has a default, so any
 * JSON key may be absent; size defaults to 0.
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class FastShareFile(
    @Json(name = "file_name") var fileName: String? = null,
    @Json(name = "mime_type") var mimeType: String? = null,
    @Json(name = "video_duration") var duration: Long? = null,
    @Json(name = "app_name") var appName: String? = null,
    @Json(name = "package_name") var packageName: String? = null,
    @Json(name = "app_icon") var appIcon: String? = null,
    @Json(name = "version_name") var versionName: String? = null,
    @Json(name = "size") var size: Long = 0,
    @Json(name = "file_hash") var fileHash: String? = null,
) {
}
