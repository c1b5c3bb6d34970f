/*
 * Hosts a BridgeWebView that fills the screen. onCreate configures it with the app's WebView
 * settings, attaches the JS bridge if the provider returns one, routes Back to the page history
 * and then loads the URL extra. onDestroy detaches the bridge before destroying the WebView.
 */
package com.zy16163.cloudphone.activity

import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.zy16163.cloudphone.commonui.view.webview.BridgeWebView
import com.zy16163.cloudphone.commonui.view.webview.CompatWebViewClient
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.core.WebBridge
import com.zy16163.cloudphone.core.WebBridgeProvider
import com.zy16163.cloudphone.core.WebViewConfigurator

/**
 * 应用内网页：打开 [EXTRA_URL]，标题为 [EXTRA_TITLE]（为空时用网页标题），并接上应用的 JS 桥。
 */
class WebViewActivity : AppCompatActivity() {
    private lateinit var webView: BridgeWebView
    private var bridge: WebBridge? = null
    private var fixedTitle: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An empty title extra counts as none, so the page's own title is shown instead.
        fixedTitle = intent.getStringExtra(EXTRA_TITLE)?.takeIf { it.isNotEmpty() }
        fixedTitle?.let { title = it }
        webView = BridgeWebView(this).apply {
            WebViewConfigurator.configure(this, MainThreadDispatcher.getAppComponent().webViewConfig())
            webViewClient = CompatWebViewClient()
            webChromeClient = object : BridgeWebView.BridgeChromeClient(this) {
                override fun onReceivedTitle(view: WebView?, pageTitle: String?) {
                    // Page titles apply only when no fixed title was passed, and empty ones are
                    // ignored.
                    if (fixedTitle == null && !pageTitle.isNullOrEmpty()) this@WebViewActivity.title = pageTitle
                }
            }
        }
        setContentView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Attached before loadUrl runs; a null from the provider leaves the page without a bridge.
        bridge = WebBridgeProvider.create()?.also { it.attach(this, this, webView) }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back walks the page history first and closes the screen only when no history is
                // left.
                if (webView.canGoBack()) webView.goBack() else finish()
            }
        })
        // Without a URL extra nothing is loaded and the page stays blank.
        intent.getStringExtra(EXTRA_URL)?.let { webView.loadUrl(it) }
    }

    override fun onDestroy() {
        // The bridge is detached while the WebView is still alive, then the WebView is destroyed
        // before the superclass teardown.
        bridge?.detach()
        bridge = null
        webView.destroy()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"
    }
}
