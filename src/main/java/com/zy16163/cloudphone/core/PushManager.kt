/*
 * Declares control of the push connection in the order the app uses it: init once, connect with an
 * account, reconnect with the current one, stop; received frames go to ResponseListener.
 */
package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.api.push.data.response.Response

/**
 * 推送连接（插件 "push"，实现为 plugin.push.UiPushService）。
 */
interface PushManager {
    fun init()

    /** 以账号连接推送服务器 url。 */
    fun startWithParams(url: String, uid: String, encrypt: String, token: String)

    /** 已登录时用当前账号重新连接。 */
    fun restartLocal()

    fun stop()

    /** 收到的每条推送：解出的 [Response] 与原始 JSON。 */
    fun interface ResponseListener {
        fun onResponse(response: Response, rawJson: String)
    }
}
