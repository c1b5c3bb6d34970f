/*
 * Adapts the plugin lifecycle to the NApi gaming SDK. init2 fills one NConfig from the current
 * server URLs, user agent, version and channel, and passes it to NApi init. It then restores a
 * login saved in SharedPrefs through syncLogin, which outside callers also use to save the
 * account.
 */
package com.zy16163.cloudphone.core

import android.app.Application
import com.quavino.gaming.api.NAccount
import com.quavino.gaming.api.NApi
import com.quavino.gaming.api.NConfig
import com.zy16163.cloudphone.network.CGService
import com.zy16163.cloudphone.utils.ApkChannelUtil

class GamingSdkBridge : BasePlugin(), PluginLifecycle {
    private val tag = "PluginPlay"

    private var config: NConfig = NConfig()

    override fun syncLogin(uid: String?, token: String?, encrypt: String?, debug: Boolean?) {
        // A null or empty uid stops here with a log line and leaves the SDK account unchanged;
        // token and encrypt may be null.
        if (uid.isNullOrEmpty()) {
            Logger2.log(tag, "syncLogin fail,uid is empty")
            return
        }
        NApi.getIns().getAccount()
            .save(NAccount().apply {
                this.uid = uid
                this.token = token
                this.encrypt = encrypt
                // A null debug flag is saved as false.
                this.is_deb = debug ?: false
            })
        Logger2.log(tag, "syncLogin $uid $debug")
    }

    fun loginFromStorage() {
        // If the stored uid is null or empty, syncLogin only logs and returns.
        val userConfiguration = SharedPrefs.Get("user")
        syncLogin(
            userConfiguration.getString("uid"),
            userConfiguration.getString("token"),
            userConfiguration.getString("encrypt"),
            userConfiguration.getBoolean("debug", false)
        )
    }


    override fun init2(context: Application) {
        NApi.getIns().IS_DEV=false
        config.SERVER_API = CGService.instance.getApiUrl()
        config.SERVER_PUSH = CGService.instance.getPushUrl()
        config.SERVER_H5 = CGService.instance.getH5Url()
        // SERVER_IS_RELEASE is the inverse of the current server's dev flag.
        config.SERVER_IS_RELEASE = !CGService.getCurrentServer().isDev()
        config.PLATFORM_CODE = 2
        config.PLATFORM_NAME = "phone.plaform"
        config.UA = com.zy16163.cloudphone.core.DeviceInfo2.buildUserAgent()
        config.ENABLE_BUSINESS = false
        config.ENABLE_CLIPBOARD = true
        config.API_TYPE = NConfig.ApiType.ZY
        config.X_VER = com.zy16163.cloudphone.core.AppInfo.getVersionName()
        config.APK_CHANNEL = ApkChannelUtil.getCurrentChannel()
        config.REPORT_SIGMA_NETWORK_STATUS = true
        // Called after every config field is set. The saved login is restored only after this
        // call.
        NApi.getIns().init(context, config)

        // Restore the saved login session
        loginFromStorage()
    }

    override fun testMediaServers2(callback: MediaServerCallback) {
        // The success flag is dropped, and the callback receives only the server value.
        NApi.getIns().testMediaServers { success, srv ->
            callback.onResult(srv)
        }
    }

    override fun release() {
        //do nothing
    }
}
