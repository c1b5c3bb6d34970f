/*
 * init builds a single FCount, sets its channel and registers for account changes with the flag
 * true. Only then does it set started, so the SDK starts with the channel and the callback already
 * in place. Later user switches set the SDK's uid, and logouts clear it.
 */
package com.zy16163.cloudphone.core

import android.app.Application
import com.renretor.app.fcount.fcount.FCount
import com.zy16163.cloudphone.network.CGService
import com.zy16163.cloudphone.utils.ApkChannelUtil

/**
 * 插件 "fcount"：用户同意隐私政策后，以应用的 key 初始化 fcount 统计 SDK。SDK 后台的根地址取
 * [CGService.productServer]，服务器设置改了域名时随之改变；事件带上渠道与当前登录用户。
 */
class FCountFeature : BasePlugin(), AccountCallback {

    @Volatile
    private var fCount: FCount? = null

    /** 只初始化一次，之后的调用不再生效。 */
    fun init(application: Application) {
        if (fCount != null) return
        val f = FCount(application, APP_KEY, appKeyApiOverride = CGService.productServer.api)
        f.channel = ApkChannelUtil.getChannel(application)
        fCount = f
        ServiceLocator[AccountProvider::class.java].addCallback(this, true)
        f.started = true
    }

    override fun onUserSwitched(userId: String) {
        fCount?.uid = userId
    }

    override fun onLoggedOut() {
        fCount?.uid = null
    }

    companion object {
        /** 应用在 fcount 的 key（Base64，解出为项目名 "cloudphone"）。 */
        private const val APP_KEY = "Y2dppZXbdI9zCI=="
    }
}
