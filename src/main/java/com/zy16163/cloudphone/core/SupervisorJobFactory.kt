/*
 * Creates a SupervisorJob, so one child's failure doesn't cancel its siblings; Java callers must
 * pass parent, possibly null.
 */
package com.zy16163.cloudphone.core

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob as SupervisorJobImpl

object SupervisorJobFactory {
    @JvmStatic
    fun createSupervisorJob(parent: Job? = null): CompletableJob {
        return SupervisorJobImpl(parent)
    }
}
