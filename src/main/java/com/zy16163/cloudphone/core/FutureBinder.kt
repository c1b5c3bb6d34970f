/*
 * Ties a continuation's cancellation to a handler built around the given future.
 */
package com.zy16163.cloudphone.core

import java.util.concurrent.Future

internal object FutureBinder {

    fun bind(continuation: Continuation2<*>, future: Future<*>) {
        continuation.invokeOnCancel(CancelFutureHandler(future))
    }
}
