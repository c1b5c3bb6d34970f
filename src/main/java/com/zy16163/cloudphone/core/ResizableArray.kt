/*
 * Array that grows on writes past its end. Reads beyond the current length return null. A write
 * past the end copies the existing elements into a larger AtomicReferenceArray, stores the value
 * and publishes the new array through the volatile field.
 */
package com.zy16163.cloudphone.core

import java.util.concurrent.atomic.AtomicReferenceArray

/**
 * 支持自动扩容的数组
 */
class ResizableArray<T>(initialLength: Int) {
    @Volatile
    private var array = AtomicReferenceArray<T?>(initialLength)

    operator fun get(index: Int): T? {
        // Reads the field once so the length check and the element access use the same array.
        val current = array
        return if (index < current.length()) {
            current[index]
        } else {
            null
        }
    }

    operator fun set(index: Int, t: T?) {
        val current = array
        val length = current.length()
        if (index < length) {
            current[index] = t
        } else {
            val newArray = AtomicReferenceArray<T?>(MathUtil.atLeast(index + 1, length * 2))
            for (i in 0 until length) {
                newArray[i] = current[i]
            }
            newArray[index] = t
            array = newArray
        }
    }

    fun size() = array.length()
}
