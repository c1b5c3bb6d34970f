/*
 * Turns a file-upload status push into a map from file name to FileState, with one entry for each
 * element of data.files that carries a file name. Each element is read field by field into a
 * FileState. Blank strings, a status of -1 and zero duration or size are skipped, so absent data
 * stays null. The numeric status is also mapped to an UploadStatus. Each stage is written to the
 * error log.
 */
package com.zy16163.cloudphone.api.push.data.response

import com.zy16163.cloudphone.api.filemanager.data.UploadStatus
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.optStringOrDefault
import org.json.JSONObject

class ResponseFileUploadState() : Response() {
	private val TAG = "ResponseFileUploadState"
	class FileState(  // 文件信息
		var fileName: String? = null,
		var mimeType: String? = null,
		var appName: String? = null,
		var size: Long? = null,
		var duration: Long? = null,
		var packageName: String? = null,
		var versionName: String? = null,
		var status: Int? = null,
		var icon: String? = null,
		var uploadStatus: UploadStatus? = null,
		var filePath: String? = null,
		var downloadUrl: String? = null
	)

	/**
	 * Insertion-ordered, so files keep the order they arrive in. A repeated file name replaces the
	 * earlier FileState but keeps its original position.
	 */
	var fileStateMap: MutableMap<String, FileState>? = LinkedHashMap()

	override fun fromJson(json: JSONObject): Response {
		super.fromJson(json)
		Logger2.E(TAG, "raw json: ${json}")
		val data = json.optJSONObject("data")
		if (data != null) {
			Logger2.E(TAG, "data get: ${data}")
			val responseFileStateList = data.optJSONArray("files")
			if (responseFileStateList == null) {
				responseFileStateList ?: return this
			} else {
				Logger2.E(TAG, "responseFileStateList get: ${responseFileStateList}")
				for (i in 0 until responseFileStateList.length()) {
					Logger2.E(TAG, "responseFileStateList get object at ${i}: ${responseFileStateList.getJSONObject(i)}")
					// getJSONObject throws JSONException if an element is not an object, which
					// ends the whole parse.
					val responseFileState = responseFileStateList.getJSONObject(i)
					val fileName: String? = responseFileState.optStringOrDefault("file_name", null)
					// Elements without a file name are skipped, since the name is the map key.
					if (fileName != null) {
						val status = responseFileStateList.getJSONObject(i).optInt("status", -1)
						Logger2.E(TAG, "status at ${i}: ${status}")
						fileStateMap?.put(fileName,
							FileState().apply {
								responseFileState.optStringOrDefault("file_name", null)?.let {
									if (it.isNotBlank()) {
										this.fileName = it
									}
								}
								// -1 is the optInt default, so a missing status leaves status
								// null.
								responseFileStateList.getJSONObject(i).optInt("status", -1).let {
									if (it != -1) {
										this.status = it
									}
								}
								responseFileState.optStringOrDefault("app_icon", null)?.let {
									if (it.isNotBlank()) {
										this.icon = it
									}
								}
								responseFileState.optStringOrDefault("package_name", null)?.let {
									if (it.isNotBlank()) {
										this.packageName = it
									}
								}
								responseFileState.optStringOrDefault("version_name", null)?.let {
									if (it.isNotBlank()) {
										this.versionName = it
									}
								}

								responseFileState.optStringOrDefault("mime_type", null)?.let {
									if (it.isNotBlank()) {
										this.mimeType = it
									}
								}

								responseFileState.optStringOrDefault("download_url", null)?.let {
									if (it.isNotBlank()) {
										this.downloadUrl = it
									}
								}

								// 0 doubles as "missing" for both duration and size, so a genuine
								// zero is stored as null.
								responseFileStateList.getJSONObject(i).optLong("video_duration", 0)
									.let {
										if (it != 0.toLong()) {
											this.duration = it
										}
									}

								responseFileStateList.getJSONObject(i).optLong("size", 0).let {
									if (it != 0.toLong()) {
										this.size = it
									}
								}

								// Codes other than 0, 1 and 2, including a missing status, leave
								// uploadStatus null. For example, status 1 maps to
								// DownloadSuccess.
								when (status) {
									0 -> uploadStatus = UploadStatus.Downloading
									1 -> uploadStatus = UploadStatus.DownloadSuccess
									2 -> uploadStatus = UploadStatus.DownloadFail
								}
								Logger2.E(
									TAG,
									"fileName: ${this.fileName}, status: ${this.status} , uploadStatus: ${this.uploadStatus}"
								)
							}
						)
					}
				}
			}
		}
		return this
	}
}
