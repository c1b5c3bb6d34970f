/*
 * Runs a lambda as a named OkHttp concurrent task.
 */
package com.zy16163.cloudphone.core

import okhttp3.internal.concurrent.Task as NamedTask

class NamedCallbackTask(
    name: String,
    daemon: Boolean,
    private val callback: () -> Unit
) : NamedTask(name, daemon) {

    /**
     * Returning -1 tells the task runner not to reschedule the task.
     */
    override fun runOnce(): Long {
        callback()
        return -1L
    }
}
