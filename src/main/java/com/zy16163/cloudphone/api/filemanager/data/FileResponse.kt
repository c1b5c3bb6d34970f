/*
 * Describes a file returned by the server: optional app metadata (icon, package, version, name),
 * video duration and a download URL. Every key is mapped to a snake_case JSON name except status.
 * Three computed properties return null when the icon path or download URL is blank.
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.Json as JsonField
import com.squareup.moshi.JsonClass as JsonModel

@JsonModel(generateAdapter = true)
class FileResponse(
    @JsonField(name = "file_name") val fileName: String? = null,
    @JsonField(name = "app_icon") val iconPath: String? = null,
    @JsonField(name = "version_name") val versionName: String? = null,
    @JsonField(name = "size") val fileSize: Long = 0L,
    val status: Int? = null,
    @JsonField(name = "video_duration") val duration: Long? = null,
    @JsonField(name = "mime_type") val mimeType: String? = null,
    @JsonField(name = "package_name") val packageName: String? = null,
    @JsonField(name = "app_name") val appName: String? = null,
    @JsonField(name = "download_url") val fileUrl: String? = null
) {
    /**
     * A blank or null icon path becomes null, so callers only need a null check.
     */
    val nonBlankIconPath: String? get() = if (!iconPath.isNullOrBlank()) iconPath else null
    val validFileUrl: String? get() = if (!fileUrl.isNullOrBlank()) fileUrl else null
    // 视频帧缩略图，宽度 200
    val thumbnailUrl: String? get() = if (!fileUrl.isNullOrBlank()) "$fileUrl?fop=vframe/w/200" else null

    companion object;
}
