/*
 * Contract for the app's analytics: three tracking calls that differ in their key, each taking an
 * optional attribute map that defaults to null. It also covers device info reporting and starting
 * and stopping the tracker.
 */
package com.zy16163.cloudphone.core

/**
 * 行为统计：action 为行为日志，event 为登录用户的事件，eventId 为带编号的客户端事件；实现为 [AnalyticsTracker]。
 */
interface Analytics3 {
    fun trackAction(action: String, attribute: Map<String, Any?>? = null)

    fun trackEvent(event: String, attribute: Map<String, Any?>? = null)

    fun trackEventId(eventId: Int, attribute: Map<String, Any?>? = null)

    /** 上报设备信息（系统版本、型号、设备标识）。 */
    fun trackDeviceInfo()

    fun start()

    fun stop()
}
