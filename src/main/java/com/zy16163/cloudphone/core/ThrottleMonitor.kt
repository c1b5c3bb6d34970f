/*
 * Shows a throttle warning toast when count exceeds 100 or failure exceeds 20 while active, at
 * most once per five minutes of elapsedRealtime. markActive and markInactive toggle the flag that
 * checkIdle requires.
 */
package com.zy16163.cloudphone.core

import android.os.SystemClock

class ThrottleMonitor {
    private var active = false
    private var lastActiveTime = 0L
    fun checkIdle(count: Long, failure: Long) {
        if (count > 100 || failure > 20) {
            val now = SystemClock.elapsedRealtime()
            if (active && now - lastActiveTime > 5 * 60 * 1000) {
                ToastUtils.showToast(Messages.throttleWarning)
                lastActiveTime = now
            }
        }
    }

    fun markActive() {
        if (!active) {
            active = true
        }
    }

    fun markInactive() {
        active = false
    }

    companion object
}
