/*
 * Routes tracking calls to a ReportDispatcher and flushes it first whenever it reports needsFlush.
 * onRegister publishes this instance to the companion and registers its config as a service. start
 * flushes the dispatcher and stop releases it. Device details go out as a "device_info" event, and
 * settings sync runs in a coroutine launched on AppScope.
 */
package com.zy16163.cloudphone.plugin.report

import android.os.Build
import com.zy16163.cloudphone.aa.AbstractPlugin
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.aa.AppScope
import com.zy16163.cloudphone.aa.Coroutines
import com.zy16163.cloudphone.aa.DeviceIds
import com.zy16163.cloudphone.aa.Fallback
import com.zy16163.cloudphone.aa.PluginReporter
import com.zy16163.cloudphone.aa.ReportConfig
import com.zy16163.cloudphone.aa.ReportDispatcher
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.aa.SettingsSync

/**
 * 插件：统一上报。调用委托给 [ReportDispatcher]。
 */
class PluginReport : AbstractPlugin(), PluginReporter {

    /**
     * Registered in onRegister as the ReportConfig service.
     */
    val config = ReportConfig()

    override fun onRegister() {
        // From here on, getInstanceOrFallback returns this instance instead of the Fallback
        // lookup.
        instance = this
        registerService(ReportConfig::class.java, config)
    }

    override fun start() {
        dispatcher.flush()
    }

    override fun stop() {
        dispatcher.release()
    }

    private val dispatcher = ReportDispatcher()

    override fun trackAction(action: String, data: Map<String, Any?>?) {
        val d = dispatcher
        // Each track method checks needsFlush and flushes before it enqueues the new entry.
        if (d.needsFlush()) d.flush()
        d.enqueueAction(action, data)
    }

    override fun trackEvent(event: String, data: Map<String, Any?>?) {
        val d = dispatcher
        if (d.needsFlush()) d.flush()
        d.enqueueEvent(event, data)
    }

    override fun track(type: Int, data: Map<String, Any?>?) {
        val d = dispatcher
        if (d.needsFlush()) d.flush()
        d.enqueue(type, data)
    }

    override fun reportDeviceInfo() {
        val context = MainThreadDispatcher.getApplication()
        // os_version joins release and SDK level with a comma, e.g. "13,33".
        val data = mapOf(
            "os_version" to Build.VERSION.RELEASE + "," + Build.VERSION.SDK_INT,
            "os_model" to Build.PRODUCT,
            "os_brand" to Build.BRAND,
            "androidid" to DeviceIds.androidId(context),
            "oaid" to DeviceIds.oaid(),
            "mac" to DeviceIds.mac(context),
            "imei" to DeviceIds.imei(context)
        )
        trackEvent("device_info", data)
    }

    override fun reportSettings() {
        val scope = AppScope.scope
        Coroutines.launch(scope) {
            // The SettingsSync service is looked up inside the coroutine, not at the time of the
            // call.
            ServiceLocator.find(SettingsSync::class.java).sync()
        }
    }

    companion object {
        /**
         * Volatile makes the write in onRegister visible to other threads that call
         * getInstanceOrFallback.
         */
        @Volatile
        private var instance: PluginReport? = null

        fun getInstanceOrFallback(): PluginReport {
            return instance ?: Fallback.find(PluginReport::class.java)
        }
    }
}
