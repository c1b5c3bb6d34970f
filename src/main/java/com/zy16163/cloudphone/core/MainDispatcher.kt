/*
 * Chooses one Scheduler once, when the properties initialize, and returns it from
 * getMainDispatcher on every read.
 */
package com.zy16163.cloudphone.core

import kotlinx.coroutines.b

private val delayEnabled = SystemProps.getBoolean("kotlinx.coroutines.main.delay", false)

/**
 * Must follow delayEnabled, because top-level properties initialize in order; placed earlier, it
 * would read false.
 */
private val mainDispatcher = createMainDispatcher()

// 开启 kotlinx.coroutines.main.delay 且主调度器可用时使用主调度器，否则使用默认实现
private fun createMainDispatcher(): Scheduler {
    if (!delayEnabled) {
        return b.h
    }
    val mainDispatcher: MainExecutor = DispatcherProvider.getMain()
    return if (MainDispatcherChecks.isUnavailable(mainDispatcher) || mainDispatcher !is Scheduler)
        b.h else mainDispatcher
}

val getMainDispatcher: Scheduler get() = mainDispatcher
