/*
 * Declares scheduling of a cancellable Unit continuation after a delay in milliseconds.
 */
package com.zy16163.cloudphone.core

import kotlinx.coroutines.CancellableContinuation as Resumable
import kotlin.Unit as Completion

interface Scheduler {
    fun schedule(millis: Long, continuation: Resumable<in Completion>)
}
