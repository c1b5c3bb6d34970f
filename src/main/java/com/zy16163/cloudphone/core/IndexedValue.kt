/*
 * Immutable pairing of a position with a value.
 */
package com.zy16163.cloudphone.core

data class IndexedValue<T>(
    val index: Int,
    val value: T
)
