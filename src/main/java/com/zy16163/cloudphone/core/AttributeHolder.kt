/*
 * Typed, key-based attribute lookup. Subclasses implement get for each Key, and Empty.EMPTY is one
 * shared instance whose get always returns null.
 */
package com.zy16163.cloudphone.core

abstract class AttributeHolder {

    interface Key<T>

    abstract operator fun <T> get(key: Key<T>): T?

    val attributes = mutableMapOf<Key<*>, Any>()

    class Empty private constructor() : AttributeHolder() {

        companion object {
            val EMPTY = Empty()
        }

        override fun <T> get(key: Key<T>): T? {
            return null
        }
    }
}
