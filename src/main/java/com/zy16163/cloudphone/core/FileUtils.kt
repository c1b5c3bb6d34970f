/*
 * Holds a file helper that logs the path and hands back the same stream it was given.
 */
package com.zy16163.cloudphone.core

import java.io.FileInputStream

/**
 * Helpers for reading local files.
 */
object FileUtils {

    /**
     * The stream an upload reads [path] from; logs the file it opens.
     */
    @JvmStatic
    fun wrapInputStream(input: FileInputStream, path: String): FileInputStream {
        Logger2.debug("FileUtils", "read $path")
        return input
    }
}
