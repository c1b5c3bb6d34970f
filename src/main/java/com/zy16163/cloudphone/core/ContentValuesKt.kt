/*
 * Builds ContentValues from key/value pairs. The typed put overload is chosen by each value's
 * runtime type, and null becomes putNull. If a key repeats, the later pair overwrites the earlier
 * one.
 */
package com.zy16163.cloudphone.core

import android.content.ContentValues
import kotlin.Pair

fun toContentValues(vararg pairs: Pair<String, Any?>): ContentValues {
    return ContentValues(pairs.size).apply {
        pairs.forEach {
            val key = it.first
            when (val value = it.second) {
                null -> putNull(key)
                is String -> put(key, value)
                is Int -> put(key, value)
                is Long -> put(key, value)
                is Boolean -> put(key, value)
                is Float -> put(key, value)
                is Double -> put(key, value)
                is ByteArray -> put(key, value)
                is Byte -> put(key, value)
                is Short -> put(key, value)
                else -> {
                    // Any other type, such as Char or a List, aborts the whole build.
                    throw IllegalArgumentException("Illegal value type ${value.javaClass.canonicalName} for key \"$key\"")
                }
            }
        }
    }
}
