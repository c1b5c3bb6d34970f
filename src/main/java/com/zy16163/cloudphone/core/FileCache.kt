/*
 * Maps a name and an optional sub directory to a File under the app's cache dir, wrapped in Dir,
 * without creating anything on disk.
 */
package com.zy16163.cloudphone.core

import java.io.File

/**
 * Cache directories of the app, one per name and optional sub directory under the app's cache dir.
 */
object FileCache {

    fun getDir(name: String, subDir: String? = null): Dir {
        val root = File(MainThreadDispatcher.getApplication().cacheDir, name)
        // A null or empty subDir gives the name's directory itself, so ("img", "") gives
        // cacheDir/img.
        return Dir(if (subDir.isNullOrEmpty()) root else File(root, subDir))
    }

    class Dir(val file: File) {
        /**
         * Deletes everything inside the directory; the directory itself stays.
         */
        fun clear() {
            // listFiles gives null when the directory does not exist, so clearing a missing
            // directory does nothing.
            file.listFiles()?.forEach { it.deleteRecursively() }
        }
    }
}
