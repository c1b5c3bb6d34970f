/*
 * Image flavour of FileInfo, carrying the MIME filter used for image queries.
 */
package com.zy16163.cloudphone.api.filemanager.data

class ImageInfo : FileInfo() {

    /** mime 用于 MediaStore 查询，ALL_IMAGE 按 LIKE 匹配。 */
    enum class ImageMimeType(val mime: String) {
        ALL_IMAGE("image/%")
    }
}
