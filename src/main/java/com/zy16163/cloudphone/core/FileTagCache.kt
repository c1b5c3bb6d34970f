/*
 * Singleton that gives a read-only view of a map from FileInfo to tag lists. The map lives in the
 * companion object, so every access sees the same instance.
 */
package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.api.filemanager.data.FileInfo

class FileTagCache private constructor() {

    companion object {
        val instance: FileTagCache = FileTagCache()

        private var cache = mutableMapOf<FileInfo, List<String>>()
    }

    val cache: Map<FileInfo, List<String>>
        get() = Companion.cache

}
