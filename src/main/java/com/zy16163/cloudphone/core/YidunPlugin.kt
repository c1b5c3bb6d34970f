/*
 * init wraps the SDK's getInstance object in one helper and registers it; the synchronized null
 * check makes repeated or concurrent calls register only once.
 */
package com.zy16163.cloudphone.core

import android.app.Application
import com.netease.nis.quicklogin.QuickLogin

/**
 * 插件 "yidun"：同意隐私政策后初始化一键登录 SDK，登记 [YidunHelper]。
 */
class YidunPlugin : BasePlugin(), SdkInitializer {
    private var helper: YidunHelper? = null

    @Synchronized
    override fun init(context: Application) {
        if (helper == null) {
            helper = YidunHelper(QuickLogin.getInstance()).also { registerService(YidunHelper::class.java, it) }
        }
    }
}
