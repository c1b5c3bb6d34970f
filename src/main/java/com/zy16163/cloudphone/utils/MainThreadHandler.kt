/*
 * Handler that runs its HoldAndFireTask on the given looper for any message, ignoring what the
 * message holds.
 */
package com.zy16163.cloudphone.utils

import android.os.Handler
import android.os.Looper
import android.os.Message

class MainThreadHandler(private val task: HoldAndFireTask, looper: Looper) : Handler(looper) {

    override fun handleMessage(msg: Message) {
        HoldAndFireTask.fire(task)
    }
}
