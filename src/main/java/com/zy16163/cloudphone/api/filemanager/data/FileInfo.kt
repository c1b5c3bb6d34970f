/*
 * Holds a file's name, path, size, MIME type, modification time and directory flag, and is
 * Serializable. Two instances are equal only when they are the same object, or when they share a
 * class and a non-empty filePath; the hash follows filePath to match.
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.zy16163.cloudphone.core.FileSizeFormatter
import java.io.Serializable

open class FileInfo : Serializable {
    var fileName:String?=null
    var filePath:String?=null
    var fileSize:Long=0L
    var mimeType:String?=null
    var dateModified:Long=0L
    open var isDirectory:Boolean=false
    val sizeReadableString:String
    get() = FileSizeFormatter.format(fileSize)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FileInfo

        // Two instances without a path never compare equal, even if every other field matches.
        if (filePath.isNullOrEmpty() || other.filePath.isNullOrEmpty()) return false

        if (filePath != other.filePath) return false

        return true
    }

    override fun hashCode(): Int {
        return filePath?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "FileInfo(fileName=$fileName, filePath=$filePath, fileSize=$fileSize, mimeType=$mimeType, dateModified=$dateModified, isDirectory=$isDirectory)"
    }
}
