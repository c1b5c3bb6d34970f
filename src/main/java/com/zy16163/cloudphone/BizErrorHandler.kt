/*
 * Receives business error codes from ServiceLocator's error handler; only code 1006 is handled, by
 * logging out, finishing all activities and opening the login screen.
 */
package com.zy16163.cloudphone

import android.content.Intent
import com.zy16163.cloudphone.core.AccountProvider
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SessionCleaner
import com.zy16163.cloudphone.plugin.account.activity.LoginActivity

object BizErrorHandler {
    private fun startLoginActivity() {
        val intent = Intent(MainThreadDispatcher.getApplication(), LoginActivity::class.java)
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        MainThreadDispatcher.getApplication().startActivity(intent)
    }

    fun handleBizError(errorCode: Int, errorMsg: String): Boolean {
        // 错误码 1006：退出登录并跳转登录页
        if (errorCode == 1006) {
            // The work is posted to the main thread, so true returns before logout runs. The
            // top-activity check stops repeated 1006 errors from stacking login screens.
            MainThreadDispatcher.runOnMainThread {
                val topActivity = SessionCleaner.getTopAliveActivity()
                if (topActivity !is LoginActivity) {
                    val locator = ServiceLocator
                    locator[AccountProvider::class.java].doLogout()
                    SessionCleaner.finishAll()
                    startLoginActivity()
                }
            }
            return true
        }
        return false
    }
}
