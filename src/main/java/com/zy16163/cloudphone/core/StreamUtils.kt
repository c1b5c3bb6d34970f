package com.zy16163.cloudphone.core

import java.io.BufferedReader

/**
 * Reads what is left of a reader as text.
 */
object StreamUtils {

    /**
     * Lines are joined with "\n"; the reader is not closed.
     */
    @JvmStatic
    fun readText(reader: BufferedReader): String {
        val sb = StringBuilder()
        var line = reader.readLine()
        while (line != null) {
            if (sb.isNotEmpty()) sb.append('\n')
            sb.append(line)
            line = reader.readLine()
        }
        return sb.toString()
    }

    @JvmStatic
    fun readAll(reader: BufferedReader): String = readText(reader)
}
