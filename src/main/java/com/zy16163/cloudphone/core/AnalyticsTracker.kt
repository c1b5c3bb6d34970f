/*
 * Forwards analytics calls to one EventReporter: action, event and numeric-id calls go to report,
 * uploadEvent and reportCode, and each first restarts the reporter if it is stopped. start and
 * stop drive the reporter, and register publishes the AnalyticsComponent.
 */
package com.zy16163.cloudphone.core

import android.os.Build

class AnalyticsTracker : BasePlugin(), Analytics3 {
    private val registry = AnalyticsComponent()
    private val sink: EventReporter = EventReporter()
    override fun trackAction(action: String, attribute: Map<String, Any?>?) {
        if (sink.isStopped()) {
            sink.start()
        }
        sink.report(action, attribute)
    }

    override fun trackEvent(event: String, attribute: Map<String, Any?>?) {
        if (sink.isStopped()) {
            sink.start()
        }
        sink.uploadEvent(event, attribute)
    }

    override fun trackEventId(eventId: Int, attribute: Map<String, Any?>?) {
        if (sink.isStopped()) {
            sink.start()
        }
        sink.reportCode(eventId, attribute)
    }

    /**
     * Builds one "device_info" event through trackEvent, so it gets the same restart check.
     * os_version joins the release and SDK level with a comma, so release "11" and SDK 30 give
     * "11,30".
     */
    override fun trackDeviceInfo() {
        val context = MainThreadDispatcher.getApplication()
        trackEvent(
            "device_info", mapOf(
                "os_version" to Build.VERSION.RELEASE + "," + Build.VERSION.SDK_INT,
                "os_model" to Build.PRODUCT,
                "os_brand" to Build.BRAND,

                "androidid" to DeviceInfo2.getAndroidId(context),
                "oaid" to DeviceInfo2.getMsaOaid(),
                "mac" to DeviceInfo2.getWifiMac(context),
                "imei" to DeviceInfo2.getImei(context),
            )
        )
    }

    /**
     * Publishes the same instance that getRegistry returns.
     */
    override fun register() {
        registerService(AnalyticsComponent::class.java, registry)
    }

    fun getRegistry(): AnalyticsComponent = registry

    override fun start() {
        sink.start()
    }

    override fun stop() {
        sink.stop()
    }

    companion object {
        @Volatile
        private var instance: AnalyticsTracker? = null

        /**
         * Returns the cached instance when one is set, otherwise asks ServiceLocator for the
         * registered tracker.
         */
        fun getTracker(): AnalyticsTracker {
            return instance ?: ServiceLocator.getService(AnalyticsTracker::class.java)
        }
    }
}
