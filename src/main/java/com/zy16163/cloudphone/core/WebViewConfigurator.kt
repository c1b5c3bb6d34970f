/*
 * Turns on JavaScript and web storage, fits pages to the view width and tags the user agent.
 */
package com.zy16163.cloudphone.core

import android.webkit.WebSettings
import android.webkit.WebView

/**
 * 应用内 WebView 的统一设置；config 为构建信息中的网页配置，为 true 时允许调试网页。
 */
object WebViewConfigurator {
    @JvmStatic
    fun configure(webView: WebView, config: Any?) {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            // Appends to the current string, so each further configure call on the same view adds
            // the suffix again.
            userAgentString = "$userAgentString CloudPhone/${AppInfo.getVersionName()}"
        }
        // Only a Boolean true enables debugging, and any other value leaves it as it was; the
        // switch applies to every WebView in the process.
        if (config == true) WebView.setWebContentsDebuggingEnabled(true)
    }
}
