/*
 * Turns a bitmap into a JPEG file at the given path. A null bitmap gives false without touching
 * the disk.
 */
package com.zy16163.cloudphone.core

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

/**
 * 把图片以 JPEG（质量 90）写入文件。
 */
object ImageCompressor {
    private const val TAG = "ImageCompressor"
    private const val QUALITY = 90

    /** 写入成功返回 true；目录不存在时先创建。 */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap?, path: String): Boolean = if (bitmap == null) false else try {
        val file = File(path)
        file.parentFile?.mkdirs()
        // The result is compress()'s own return value, so an encoder refusal also gives false; any
        // thrown exception is logged as a warning and gives false.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
    } catch (e: Exception) {
        Logger2.warn(TAG, e, "save bitmap to $path failed")
        false
    }
}
