/*
 * Tells whether the code runs in the app's main process and points the logger at the log
 * directory. isMainProcess compares the current process name with the package name, and
 * needsCustomerService just reuses that answer. init only sets the log directory and needs the
 * application from MainThreadDispatcher to be available.
 */
package com.zy16163.cloudphone.core

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import com.zy16163.cloudphone.utils.StorageUtil
import java.io.File

/**
 * 进程判断与不依赖隐私授权的基础初始化（日志目录）。
 */
object CoreInitializer {

    /** 当前进程名，取不到时为空串。 */
    @JvmStatic
    fun currentProcessName(context: Context): String {
        // API 28 and later report the name directly. Older releases read the process's cmdline
        // file, which is padded with NUL characters; the trim removes them along with spaces. Any
        // read failure gives an empty string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return Application.getProcessName() ?: ""
        return try {
            File("/proc/${Process.myPid()}/cmdline").readText().trim { it <= ' ' }
        } catch (e: Exception) {
            ""
        }
    }

    /** 进程名与包名相同即主进程；取不到进程名时按主进程处理。 */
    @JvmStatic
    fun isMainProcess(): Boolean {
        val app = MainThreadDispatcher.getApplication()
        val name = currentProcessName(app)
        return name.isEmpty() || name == app.packageName
    }

    /** 客服 SDK（七鱼的替身）只在主进程里运行，其他进程不需要初始化它。 */
    @JvmStatic
    fun needsCustomerService(): Boolean = isMainProcess()

    /** 日志写入应用的日志目录（StorageUtil.getLgDir），日志上传从那里取。 */
    @JvmStatic
    fun init() {
        Logger2.setLogDir(StorageUtil.getLgDir(MainThreadDispatcher.getApplication(), true))
    }
}
