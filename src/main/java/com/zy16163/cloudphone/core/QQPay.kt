/*
 * Answers an order for the QQ wallet channel with an error code chosen by whether the app's
 * package is installed.
 */
package com.zy16163.cloudphone.core

import android.app.Activity
import android.content.pm.PackageManager
import com.zy16163.cloudphone.plugin.pay.PayCode

/**
 * QQ wallet channel. Handing an order to QQ is billing and this build carries no QQ wallet SDK, so
 * the order is never paid here: the callback hears that QQ is missing or does not support the
 * payment.
 */
class QQPay {

    fun pay(activity: Activity, orderInfo: String, callback: PayResultCallback) {
        // An installed app gives ERROR_QQ_NOT_SUPPORT_PAY and a missing one ERROR_QQ_NOT_INSTALL;
        // either way the callback runs once, synchronously, before pay returns.
        val code = if (isQQInstalled(activity)) PayCode.ERROR_QQ_NOT_SUPPORT_PAY else PayCode.ERROR_QQ_NOT_INSTALL
        Logger2.info("QQPay", "order not handed to QQ: ${code.payDesc}")
        callback.onPayResult(code.payCode, code.payDesc)
    }

    private fun isQQInstalled(activity: Activity): Boolean {
        return try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed; the
            // info it returns is not used.
            activity.packageManager.getPackageInfo("com.tencent.mobileqq", 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
