package com.zy16163.cloudphone.core

import android.app.Application

/**
 * 云游戏 SDK 在应用内的接入（插件 "game"，实现为 [GamingSdkBridge]）。
 */
interface PluginLifecycle {
    /** 登录后把账号同步给 SDK；uid 为空时不同步。 */
    fun syncLogin(uid: String?, token: String?, encrypt: String?, debug: Boolean?)

    /** 配置并初始化 SDK，恢复已保存的登录。 */
    fun init2(context: Application)

    /** 查询可用的媒体服务器区域。 */
    fun testMediaServers2(callback: MediaServerCallback)
}
