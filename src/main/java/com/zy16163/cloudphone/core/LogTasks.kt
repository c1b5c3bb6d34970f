/*
 * Runs the Runnable synchronously on the calling thread, only when NApi reports IS_DEV.
 */
package com.zy16163.cloudphone.core

import com.quavino.gaming.api.NApi

/** Runs this logging task only in the SDK's dev mode, so release builds skip building the lines. */
fun Runnable.runLogTask() {
    if (NApi.getIns().IS_DEV) run()
}
