/*
 * Pairs each element of the wrapped iterator with its zero-based position as an IndexedValue,
 * throwing once the counter wraps past Int.MAX_VALUE.
 */
package com.zy16163.cloudphone.core

import kotlin.collections.IndexedValue

internal class IndexingIterator<out T>(private val iterator: Iterator<T>) : Iterator<IndexedValue<T>> {
    private var index = 0
    override fun hasNext(): Boolean = iterator.hasNext()
    override fun next(): IndexedValue<T> {
        val current = index++
        // 下标溢出时抛出异常
        if (current < 0) {
            throw ArithmeticException("Index overflow")
        }
        return IndexedValue(current, iterator.next())
    }
}
