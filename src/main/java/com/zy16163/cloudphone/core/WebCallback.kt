/*
 * A fun interface, so Kotlin callers can pass a lambda; the result may be null.
 */
package com.zy16163.cloudphone.core

/**
 * JS 桥方法的结果，回给页面。
 */
fun interface WebCallback {
    fun onResult(result: String?)
}
