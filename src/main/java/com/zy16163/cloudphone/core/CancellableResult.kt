/*
 * Pairs a result value with a cancellation callback that receives the cancelling Throwable.
 */
package com.zy16163.cloudphone.core

data class CancellableResult(@JvmField val result: Any?, @JvmField val onCancellation: (cause: Throwable) -> Unit) {
    override fun toString(): String {
        return "CompletedWithCancellation(result=$result, onCancellation=$onCancellation)"
    }
}
