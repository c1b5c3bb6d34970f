/*
 * One process-wide, insertion-ordered map from an uploaded APK's file info to the devices it
 * targets, reached through the singleton instance.
 */
package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.api.filemanager.data.FileInfo

/**
 * Install tasks of this session: an APK picked for upload, mapped to the devices it is installed on
 * once the server has it.
 */
class InstallTaskRegistry private constructor() {
    val tasks: MutableMap<FileInfo, List<String>> = LinkedHashMap()

    companion object {
        @JvmStatic
        val instance = InstallTaskRegistry()
    }
}
