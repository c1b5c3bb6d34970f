/*
 * A fun interface, so Kotlin callers can pass a lambda such as { close() } for it.
 */
package com.zy16163.cloudphone.core

/**
 * A callback without arguments, for a click or an event a view reports to its owner.
 */
fun interface ClickCallback {
    fun call()
}
