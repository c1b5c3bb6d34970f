package com.zy16163.cloudphone.core

interface Scheduler {
    fun schedule(millis: Long, continuation: Resumable<in Completion>)
}
