package com.zy16163.cloudphone.core

/** Asks whoever handles it on the global bus to run [action] (counter resets after a report). */
class ResetEvent(val action: Runnable)
