/*
 * A one-method callback interface, so Kotlin callers can pass a lambda.
 */
package com.zy16163.cloudphone.core

/** 异步取得的结果，失败时为 null。 */
fun interface DataCallback<T> {
    fun onResult(result: T?)
}
