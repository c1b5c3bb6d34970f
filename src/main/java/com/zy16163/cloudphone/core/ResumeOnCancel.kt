/*
 * Cancel handler that resumes its continuation with a value prepared from the inherited state once
 * cancellation fires.
 */
package com.zy16163.cloudphone.core

internal class ResumeOnCancel(@JvmField val continuation: CancellableContinuation<*>) : CancelHandlerBase() {
    override fun invoke(cause: Throwable?) = handleCancel(cause)

    override fun handleCancel(cause: Throwable?) {
        continuation.resume(continuation.prepareResume(state))
    }
}
