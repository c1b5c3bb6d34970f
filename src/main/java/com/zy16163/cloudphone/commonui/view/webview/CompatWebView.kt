package com.zy16163.cloudphone.commonui.view.webview

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * 应用内使用的 WebView，与 [CompatWebViewClient] 配合，回调中直接拿到本类型。
 */
open class CompatWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs)
