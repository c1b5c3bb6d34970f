/*
 * Extends FileInfo with an optional duration and an enum of video MIME type strings.
 */
package com.zy16163.cloudphone.api.filemanager.data

class VideoInfo : FileInfo() {
    var duration: Long? = null

    enum class VideoMimeType(val mime: String) {
        //查询所有视频类型
        ALL_VIDEO("video/%"),
        _3GP("video/3gpp"),
        MP4("video/mp4"),
        MPEG("video/mpeg")
    }
}
