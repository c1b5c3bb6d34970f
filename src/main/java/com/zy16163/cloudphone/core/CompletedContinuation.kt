/*
 * Holds a continuation's completed result with optional cancellation handlers and cause;
 * callOnCancellation runs the handler first, then the lambda, each only when non-null.
 */
package com.zy16163.cloudphone.core

internal data class CompletedContinuation(
    @JvmField val result: Any?,
    @JvmField val cancelHandler: CancelHandler? = null,
    @JvmField val onCancellation: ((cause: Throwable) -> Unit)? = null,
    @JvmField val idempotentResume: Any? = null,
    @JvmField val cancelCause: Throwable? = null
) {
    fun callOnCancellation(continuation: CancellableContinuation<*>, cause: Throwable) {
        cancelHandler?.let { continuation.callCancelHandler(it, cause) }
        onCancellation?.let { continuation.callHandler(it, cause) }
    }

    fun hasCancelCause() = cancelCause != null
}
