/*
 * Runnable that, when run, resumes the given cancellable continuation with Unit through the
 * dispatcher without dispatching it again.
 */
package com.zy16163.cloudphone.core

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CancellableContinuation as Continuation2

private class DispatchResumeTask(
    private val dispatcher: CoroutineDispatcher,
    private val continuation: Continuation2<Unit>
) : Runnable {
    override fun run() {
        with(continuation) { dispatcher.resumeUndispatched(Unit) }
    }
}
