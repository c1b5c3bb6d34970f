/*
 * detach takes no arguments, so a bridge must keep from attach anything it still needs when the
 * page closes.
 */
package com.zy16163.cloudphone.core

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import com.zy16163.cloudphone.commonui.view.webview.BridgeWebView

/**
 * 网页的 JS 桥：页面打开时 [attach]，在 webView 上登记本地方法；页面关闭时 [detach]。
 */
interface WebBridge {
    fun attach(activity: Activity, lifecycleOwner: LifecycleOwner, webView: BridgeWebView)

    fun detach()
}
