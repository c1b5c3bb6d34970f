/*
 * Wraps the quick-login SDK and tracks whether an unused successful prefetch exists. A prefetch
 * success sets the flag; a prefetch error or any getToken call clears it.
 */
package com.zy16163.cloudphone.core

import android.content.Context
import com.netease.nis.quicklogin.QuickLogin
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener

/**
 * 一键登录（易盾 SDK）：预取脱敏手机号，再用预取结果换取登录 token。
 */
class YidunHelper(private val quickLogin: QuickLogin) {
    /** 预取成功且尚未用来取 token 时为 true。 */
    @Volatile
    private var prefetched = false

    /** 运营商：1 移动、2 电信、3 联通，其他值为未知。 */
    fun getOperatorType(context: Context): Int = quickLogin.getOperatorType(context)

    fun isTokenValid(): Boolean = prefetched

    fun prefetchMobileNumber(listener: QuickLoginPreMobileListener) {
        quickLogin.prefetchMobileNumber(object : QuickLoginPreMobileListener {
            override fun onGetMobileNumberSuccess(YDToken: String?, mobileMaskNumber: String?) {
                // Set before forwarding, so a listener that calls isTokenValid sees true.
                prefetched = true
                listener.onGetMobileNumberSuccess(YDToken, mobileMaskNumber)
            }

            override fun onGetMobileNumberError(YDToken: String?, msg: String?) {
                prefetched = false
                listener.onGetMobileNumberError(YDToken, msg)
            }
        })
    }

    /** 预取结果只能换一次 token。 */
    fun getToken(listener: QuickLoginTokenListener) {
        // Cleared before the SDK call, so the flag stays false even if getToken fails, until
        // another prefetch succeeds.
        prefetched = false
        quickLogin.getToken(listener)
    }
}
