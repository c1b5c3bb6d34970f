/*
 * Holds three named Symbol markers, exposed to Java callers as static fields through JvmField.
 */
package com.zy16163.cloudphone.core

object SentinelValues {
    @JvmField
    val NULL_MARKER = Symbol("NULL")

    @JvmField
    val UNINITIALIZED_MARKER = Symbol("UNINITIALIZED")

    @JvmField
    val DONE_MARKER = Symbol("DONE")
}
