/*
 * Builds a new PluginPermissionRequester for each call, attaches listener as its interceptor only
 * when one is given, and then starts the request with handler and activity.
 */
package com.zy16163.cloudphone.core

import android.app.Activity

/**
 * 插件 "permission"：每次申请用一个 [PluginPermissionRequester] 完成。
 */
class PermissionPlugin : BasePlugin(), Permission {
    override fun request(permission: String, listener: PermissionListener?, handler: PermissionRequestHandler, activity: Activity) {
        val requester = PluginPermissionRequester()
        listener?.let { requester.withInterceptor(it) }
        requester.requestPermission(permission, handler, activity)
    }
}
