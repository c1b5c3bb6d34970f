/*
 * Describes a file-tree entry whose isDirectory defaults to false.
 */
package com.zy16163.cloudphone.api.filemanager.data

/**
 * 文件树中的文件信息
 */
class FileTreeInfo : FileInfo() {
    override var isDirectory: Boolean = false
}
