/*
 * A fun interface, so Kotlin callers can pass a lambda for onSuccess.
 */
package com.zy16163.cloudphone.core

/** 成功回调。 */
fun interface SuccessCallback<T> {
    fun onSuccess(data: T)
}
