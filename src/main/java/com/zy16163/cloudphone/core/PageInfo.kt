/*
 * Every property has a default, so an activity overrides only what it needs, and by default its
 * page views are recorded.
 */
package com.zy16163.cloudphone.core

/**
 * Activity 实现它即可自定义 fcount 自动记录的页面浏览：页面名、参数、是否记录。
 */
interface PageInfo {
    val pageName: String?
        get() = null

    val pageParams: Map<String, Any>?
        get() = null

    val isPageViewEnabled: Boolean
        get() = true
}
