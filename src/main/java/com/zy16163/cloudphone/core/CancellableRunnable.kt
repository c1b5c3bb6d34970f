/*
 * Declares a Runnable that callers can also cancel, optionally interrupting it.
 */
package com.zy16163.cloudphone.core

interface CancellableRunnable : Runnable {

    fun cancel(mayInterrupt: Boolean)

}
