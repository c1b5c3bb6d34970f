/*
 * A SupervisorJob keeps one failing coroutine from cancelling its siblings, and work runs on
 * Dispatchers.Default, off the main thread.
 */
package com.zy16163.cloudphone.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** 与进程同寿的协程作用域，不随任何界面取消。 */
object AppScope : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default) {
    val scope: CoroutineScope
        get() = this
}
