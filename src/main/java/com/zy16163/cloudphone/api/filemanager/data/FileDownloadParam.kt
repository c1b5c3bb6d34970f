/*
 * Describes one file in a download request: its name, download URL, hash, MIME type, video
 * duration, package, label, version, icon URL and size. Every property is mutable and defaulted,
 * so any key may be absent. appLabel maps to "app_name", iconUrl to "app_icon" and fileMimeType to
 * "mime_type".
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class FileDownloadParam(
    @Json(name = "file_name") var fileName: String? = null,
    @Json(name = "download_url") var downloadUrl: String? = null,
    @Json(name = "file_hash") var fileHash: String? = null,
    @Json(name = "mime_type") var fileMimeType: String? = null,
    @Json(name = "video_duration") var duration: Long? = null,
    @Json(name = "package_name") var packageName: String? = null,
    @Json(name = "app_name") var appLabel: String? = null,
    @Json(name = "version_name") var versionName: String? = null,
    @Json(name = "app_icon") var iconUrl: String? = null,
    @Json(name = "size") var size: Long = 0,
)
