package com.zy16163.cloudphone.core

import android.app.Application
import android.content.Intent
import com.zy16163.cloudphone.crash.EscapeTunnelActivity

/**
 * 进程会话：记录当前登录的用户；未捕获的异常连同用户与进程写入日志，打开崩溃页显示其堆栈，再交给原来的处理器。
 */
object SessionManager {
    private const val TAG = "SessionManager"

    @Volatile
    private var userId: String? = null
    private var installed = false

    @JvmStatic
    @Synchronized
    fun init(application: Application) {
        if (installed) return
        installed = true
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            Logger2.error(TAG, "uncaught exception in ${thread.name}, user $userId, process ${CoreInitializer.currentProcessName(application)}", error)
            val app = MainThreadDispatcher.getApplication()
            app.startActivity(Intent(app, EscapeTunnelActivity::class.java)
                .putExtra("I", Logger2.getStackTraceString(error)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            previous?.uncaughtException(thread, error)
        }
    }

    /** 登录后设置，退出登录时置空。 */
    @JvmStatic
    fun setUserId(userId: String?) {
        this.userId = userId
    }
}
