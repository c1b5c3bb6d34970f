/*
 * Turns a byte count into display text by dividing by 1024 until the value is under 1024 or the
 * unit reaches TB.
 */
package com.zy16163.cloudphone.core

import java.util.Locale

/** 文件大小的显示文字，如 512B、1.5KB、2.25GB。 */
object FileSizeFormatter {
    private val units = arrayOf("B", "KB", "MB", "GB", "TB")

    @JvmStatic
    @JvmOverloads
    fun format(size: Long, decimals: Int = 2): String {
        var value = size.coerceAtLeast(0L).toDouble()
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        if (unit == 0) return "${size.coerceAtLeast(0L)}B"
        // Locale.US keeps the dot as the separator so the trims work: 1536 gives 1.50, then 1.5KB.
        val text = String.format(Locale.US, "%.${decimals}f", value).trimEnd('0').trimEnd('.')
        return text + units[unit]
    }

    @JvmStatic
    fun formatSize(size: Long, decimals: Int): String = format(size, decimals)
}
