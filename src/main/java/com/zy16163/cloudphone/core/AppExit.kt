/*
 * Finishes every screen through SessionCleaner, then kills its own process, so the activities
 * close first.
 */
package com.zy16163.cloudphone.core

import android.os.Process

/** 退出应用：关闭所有界面并结束进程。 */
object AppExit {
    @JvmStatic
    fun exit() {
        SessionCleaner.finishAll()
        Process.killProcess(Process.myPid())
    }
}
