/*
 * Opens a link according to its form. A blank link is logged and dropped, a web address starts
 * WebViewActivity, a path goes to ARouter, and anything else is logged.
 */
package com.zy16163.cloudphone.core

import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.zy16163.cloudphone.activity.WebViewActivity

/**
 * 应用的链接路由：http(s) 网址用 [WebViewActivity] 打开，"/" 开头的路径交给 ARouter。
 */
class CGServiceRouterImpl {
    private val tag = "CGServiceRouter"

    fun open(context: Context, url: String?, title: String?) {
        Logger2.info(tag, "open $url, title $title")
        when {
            url.isNullOrBlank() -> Logger2.warn(tag, "empty url")
            url.startsWith("http://") || url.startsWith("https://") -> {
                val intent = Intent(context, WebViewActivity::class.java)
                    .putExtra(WebViewActivity.EXTRA_URL, url)
                    .putExtra(WebViewActivity.EXTRA_TITLE, title)
                // A non-activity context, such as the application, has no task to start into, so
                // NEW_TASK is added.
                if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
            url.startsWith("/") -> ARouter.getInstance().build(url).navigation(context)
            else -> Logger2.warn(tag, "unsupported link $url")
        }
    }
}
