/*
 * Runs a Runnable on the main thread after a delay, and each postDelayed call restarts the wait so
 * only the latest request fires. The task watches the given lifecycle, dropping pending runs and
 * unregistering on destroy.
 */
package com.zy16163.cloudphone.utils

import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner as my0

class HoldAndFireTask(private val lifecycle: Lifecycle?, private val runnable: Runnable) : DefaultLifecycleObserver {

    private val handler by lazy { MainThreadHandler(this, Looper.getMainLooper()) }

    init {
        lifecycle?.addObserver(this)
    }

    fun postDelayed(l: Long) {
        // Clearing message 0 first makes repeated calls debounce instead of queueing several runs.
        handler.removeMessages(0)
        handler.sendEmptyMessageDelayed(0, l)
    }

    override fun onDestroy(owner: my0) {
        handler.removeCallbacksAndMessages(null)
        lifecycle?.removeObserver(this)
    }

    private fun runTask() {
        runnable.run()
    }

    companion object {

        fun fire(task: HoldAndFireTask) {
            task.runTask()
        }
    }
}
