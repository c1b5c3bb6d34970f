package com.zy16163.cloudphone.core

import android.content.Context

/**
 * 打开链接（插件 "link"，实现为 [LinkPlugin]）：网址在应用内网页中打开，"/" 开头的路径按页面路由打开。
 */
interface CGServiceRouterProvider {
    /** 应用启动时设置真正打开页面的路由。 */
    fun setRouter(router: CGServiceRouterImpl)

    /** title 为空时网页显示页面自己的标题。 */
    fun openWebPage(context: Context, url: String?, title: String? = null)
}
