package com.zy16163.cloudphone.core

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView

/** What a web page does on a certificate error: the load is refused (never proceeds on a bad certificate). */
object SslErrorHelper {
    fun handle(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        Logger2.error("SslErrorHelper", "ssl error ${error?.primaryError} on ${view?.url}")
        handler?.cancel()
    }
}
