/*
 * Extends CompatWebView with a two-way string bridge between native code and the page. Page calls
 * arrive through NativeInterface off the main thread. They are posted to the main thread, looked
 * up in handlers and answered through reply. Native calls go out through callHandler, which parks
 * the callback in pendingReplies under a generated id until NativeInterface.reply removes and runs
 * it. Every script is built with JSONObject.quote, so names, data and ids land in the page as
 * JavaScript string literals.
 */
package com.zy16163.cloudphone.commonui.view.webview

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.WebCallback
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicInteger

/**
 * 带 JS 桥的 WebView。
 *
 * 页面调用本地：`CloudPhoneNative.call(name, data, callbackId)`，本地处理后执行
 * `CloudPhoneBridge.onReply(callbackId, result)`；本地调用页面：执行 `CloudPhoneBridge.onCall(name, data, callbackId)`，
 * 页面以 `CloudPhoneNative.reply(callbackId, result)` 回复。页面须定义 window.CloudPhoneBridge 的这两个函数。
 */
@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
open class BridgeWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : CompatWebView(context, attrs) {

    /**
     * Keyed by name, so registering a name again replaces the earlier handler. The handler gets
     * the page's data and a WebCallback to answer through.
     */
    private val handlers = HashMap<String, (String, WebCallback) -> Unit>()
    /**
     * Callbacks waiting for the page, keyed by ids such as native_1. An entry leaves only when the
     * page replies with its id.
     */
    private val pendingReplies = HashMap<String, (String?) -> Unit>()
    /**
     * incrementAndGet makes the first id native_1, the next native_2, and so on.
     */
    private val nextId = AtomicInteger()
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        // JavaScript must be on for the page to use the CloudPhoneNative object that
        // addJavascriptInterface places on window.
        settings.javaScriptEnabled = true
        addJavascriptInterface(NativeInterface(), NATIVE_NAME)
    }

    /** 登记页面可调用的本地方法。 */
    fun registerHandler(name: String, handler: (String, WebCallback) -> Unit) {
        handlers[name] = handler
    }

    /** 调用页面中名为 name 的方法，页面回复后在主线程回调 callback（页面没有该方法时回复 null）。 */
    fun callHandler(name: String, data: String?, callback: ((String?) -> Unit)?) {
        // With no callback the id is empty, and an empty id matches no pending entry. With a
        // callback, the third such call gets native_3.
        val id = if (callback == null) "" else "native_${nextId.incrementAndGet()}"
        if (callback != null) pendingReplies[id] = callback
        // The window.CloudPhoneBridge guard turns the script into a no-op on a page without the
        // bridge; a registered callback then stays pending. Example: callHandler("ping", null, cb)
        // runs CloudPhoneBridge.onCall("ping", "", "native_1").
        evaluateJavascript(
            "window.CloudPhoneBridge && CloudPhoneBridge.onCall(${JSONObject.quote(name)}, ${JSONObject.quote(data ?: "")}, ${JSONObject.quote(id)})",
            null
        )
    }

    /** 通知页面，不需要回复。 */
    fun send(name: String, data: String?) = callHandler(name, data, null)

    private fun reply(callbackId: String, result: String?) {
        // An empty id means the page asked for no answer, so nothing is sent.
        if (callbackId.isEmpty()) return
        // A null result goes out as JavaScript null rather than a quoted string, so the page can
        // tell no answer from an empty one.
        evaluateJavascript(
            "window.CloudPhoneBridge && CloudPhoneBridge.onReply(${JSONObject.quote(callbackId)}, ${if (result == null) "null" else JSONObject.quote(result)})",
            null
        )
    }

    private inner class NativeInterface {
        @JavascriptInterface
        fun call(name: String, data: String?, callbackId: String?) {
            // The handler lookup and the handler itself run in work posted to the main thread.
            mainHandler.post {
                val handler = handlers[name]
                if (handler == null) {
                    Logger2.warn(TAG, "no handler for $name")
                    // An unknown name is still answered with null, so the page's callback gets a
                    // result.
                    this@BridgeWebView.reply(callbackId.orEmpty(), null)
                    return@post
                }
                // The handler may answer from any thread, so the reply is posted back to the main
                // thread before evaluateJavascript runs. A missing page id becomes empty, and then
                // no reply is sent.
                handler(data.orEmpty()) { result -> mainHandler.post { this@BridgeWebView.reply(callbackId.orEmpty(), result) } }
            }
        }

        @JavascriptInterface
        fun reply(callbackId: String?, result: String?) {
            // remove both finds and drops the callback. A repeated or unknown id therefore does
            // nothing, and each callback runs at most once.
            mainHandler.post { pendingReplies.remove(callbackId.orEmpty())?.invoke(result) }
        }
    }

    /** 把页面的 console 日志写入应用日志。 */
    open class BridgeChromeClient(private val webView: BridgeWebView) : WebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            // Each console line is logged with the current page URL. Returning super's result
            // leaves WebView's own console handling as it is.
            Logger2.debug(TAG, "console ${webView.url}: ${consoleMessage?.message()}")
            return super.onConsoleMessage(consoleMessage)
        }
    }

    companion object {
        private const val TAG = "BridgeWebView"
        private const val NATIVE_NAME = "CloudPhoneNative"
    }
}
