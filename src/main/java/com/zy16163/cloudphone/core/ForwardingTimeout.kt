/*
 * Wraps an okio Timeout and forwards each overridden call to the current delegate, so that
 * delegate's state is what gets read and changed. Methods returning Timeout return the delegate's
 * result, so chained calls continue on the delegate rather than on this wrapper.
 */
package com.zy16163.cloudphone.core

import okio.Timeout
import java.io.IOException
import java.util.concurrent.TimeUnit

open class ForwardingTimeout(private var delegate: Timeout) : Timeout() {
    override fun clearDeadline(): Timeout = delegate.clearDeadline()

    override fun clearTimeout(): Timeout = delegate.clearTimeout()

    override fun deadlineNanoTime(): Long = delegate.deadlineNanoTime()

    override fun deadlineNanoTime(deadlineNanoTime: Long): Timeout = delegate.deadlineNanoTime(deadlineNanoTime)

    override fun hasDeadline(): Boolean = delegate.hasDeadline()

    @Throws(IOException::class)
    override fun throwIfReached() = delegate.throwIfReached()

    override fun timeout(timeout: Long, unit: TimeUnit): Timeout = delegate.timeout(timeout, unit)

    fun delegate(): Timeout = delegate

    /**
     * Swaps the forwarding target for all later calls and returns this wrapper for chaining.
     */
    fun setDelegate(delegate: Timeout): ForwardingTimeout {
        this.delegate = delegate
        return this
    }
}
