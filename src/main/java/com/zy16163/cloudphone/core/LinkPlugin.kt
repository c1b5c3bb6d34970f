/*
 * Routes web page requests to a router set through setRouter. Until one is set, each request is
 * logged as a warning and dropped.
 */
package com.zy16163.cloudphone.core

import android.content.Context

/**
 * 插件 "link"：把打开链接的请求交给应用设置的 [CGServiceRouterImpl]。
 */
class LinkPlugin : BasePlugin(), CGServiceRouterProvider {
    private val tag = "LinkPlugin"

    @Volatile
    private var router: CGServiceRouterImpl? = null

    override fun setRouter(router: CGServiceRouterImpl) {
        this.router = router
    }

    override fun openWebPage(context: Context, url: String?, title: String?) {
        // Reads the volatile field once, so a router swapped meanwhile cannot differ between the
        // check and the call.
        val r = router
        if (r == null) {
            Logger2.warn(tag, "no router, drop $url")
            return
        }
        r.open(context, url, title)
    }
}
