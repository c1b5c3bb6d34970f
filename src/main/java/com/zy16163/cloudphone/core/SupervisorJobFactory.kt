package com.zy16163.cloudphone.core

object SupervisorJobFactory {
    /**
     * JvmStatic lets Java call this without INSTANCE. parent defaults to null.
     */
    @JvmStatic
    fun createSupervisorJob(parent: Job? = null): CompletableJob {
        return SupervisorJobImpl(parent)
    }
}
