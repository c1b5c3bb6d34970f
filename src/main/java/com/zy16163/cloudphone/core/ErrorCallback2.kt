/*
 * Callback receiving an error message, a long value and an optional exception.
 */
package com.zy16163.cloudphone.core

interface ErrorCallback2 {
    fun onError(msg: String?, data: Long, e: Exception?)
}
