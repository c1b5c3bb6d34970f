/*
 * Computes a file's MD5 by feeding it to MessageDigest in 8 KB chunks, so a large file is never
 * held in memory whole. getFileMd5 is only a second name for md5.
 */
package com.zy16163.cloudphone.core

import java.io.File
import java.security.MessageDigest

/**
 * 文件的 MD5（小写十六进制）；读取失败时为 null。
 */
object Md5Util {
    @JvmStatic
    fun md5(file: File): String? = try {
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                digest.update(buffer, 0, n)
            }
        }
        // Each byte becomes exactly two lowercase hex digits, negative bytes included, so the
        // result is always 32 characters long.
        digest.digest().joinToString("") { "%02x".format(it) }
    } catch (e: Exception) {
        Logger2.warn("Md5Util", e, "md5 of ${file.path} failed")
        null
    }

    @JvmStatic
    fun getFileMd5(file: File): String? = md5(file)
}
