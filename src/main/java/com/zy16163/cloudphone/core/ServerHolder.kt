/*
 * Chooses which CGService.Server the app talks to, caching it in memory and persisting an override
 * in the "dynamic_domain" preferences. getServer returns the cached server if there is one.
 * Otherwise it uses the stored dynamic domains when they are enabled and both non-empty, and falls
 * back to the default. saveServer writes or disables the stored domains, while overrideServer only
 * replaces the cache and refreshes ServiceLocator. requestDomain runs an EnsureTask unless
 * setChecking has marked a check in progress.
 */
package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.network.CGService
import com.zy16163.cloudphone.network.EnsureTask

class ServerHolder(
    /**
     * 默认的服务器地址
     */
    private val defaultServer: CGService.Server

) {
    private var cachedServer: CGService.Server? = null

    @Volatile
    private var checking: Boolean = false

    /**
     * 执行域名检查任务，正在检查时直接回调空结果
     */
    fun requestDomain(cb: HostConnection) {
        // While checking is true, the callback gets start(null, null) at once instead of a second
        // EnsureTask being started.
        if (checking) {
            Logger2.E(TAG, "is checking, skipping this request..$cb")
            cb.start(null, null)
            return
        }
        EnsureTask(defaultServer, cb).let {
            it.run()
        }
    }

    fun getServer(): CGService.Server {
        cachedServer?.also { return it }
        val jv = SharedPrefs.getInstance("dynamic_domain")
        if (jv.getBoolean("is_enable", false)) {
            val h5Domain = jv.getString("h5_domain")
            val logicDomain = jv.getString("logic_domain")
            if (!h5Domain.isNullOrEmpty() && !logicDomain.isNullOrEmpty()) {
                return (cachedServer ?: CGService.Server("dynamic", h5Domain, logicDomain, false).also {
                    cachedServer = it
                })
            }
        }
        return defaultServer.also {
            cachedServer = it

        }
    }

    fun saveServer(server: CGService.Server) {
        val jv = SharedPrefs.getInstance("dynamic_domain")
        // A server equal to the default in both domains clears the enable flag, so a later
        // getServer with an empty cache falls back to the default.
        cachedServer = if (server.h5Domain == defaultServer.h5Domain
            && server.logicDomain == defaultServer.logicDomain
        ) {
            jv.putBoolean("is_enable", false)
            defaultServer
        } else {
            jv.putString("h5_domain", server.h5Domain)
            jv.putString("logic_domain", server.logicDomain)
            jv.putBoolean("is_enable", true)
            CGService.Server("dynamic", server.h5Domain, server.logicDomain, false)
        }
    }

    fun overrideServer(server: CGService.Server) {
        cachedServer = server
        ServiceLocator.refresh()
    }

    fun setChecking(c: Boolean) {
        checking = c
    }

    companion object {
        private const val TAG = "DynamicDomain"
    }
}
