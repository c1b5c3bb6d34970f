/*
 * Adapts WebViewClient so subclasses override versions that receive a CompatWebView. The final
 * platform overrides cast the view and forward to those versions. The request variant forwards
 * once more to the URL-string variant, so overriding that one method covers both platform
 * callbacks.
 */
package com.zy16163.cloudphone.commonui.view.webview

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * 把 WebViewClient 的回调转给以 [CompatWebView] 为参数的方法；默认行为与 WebViewClient 相同。
 */
open class CompatWebViewClient : WebViewClient() {

    open fun onPageFinished(view: CompatWebView, url: String) {}

    open fun shouldOverrideUrlLoading(view: CompatWebView, request: WebResourceRequest): Boolean =
        shouldOverrideUrlLoading(view, request.url.toString())

    open fun shouldOverrideUrlLoading(view: CompatWebView, url: String): Boolean = false

    final override fun onPageFinished(view: WebView, url: String) {
        // super runs first. A view that is not a CompatWebView gets only that call.
        super.onPageFinished(view, url)
        (view as? CompatWebView)?.let { onPageFinished(it, url) }
    }

    final override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        (view as? CompatWebView)?.let { shouldOverrideUrlLoading(it, request) } ?: false

    @Deprecated("Deprecated in Java")
    final override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
        (view as? CompatWebView)?.let { shouldOverrideUrlLoading(it, url) } ?: false
}
