/*
 * Builds and queues analytics reports. Each report call merges cached app, device and account
 * parameters with per-call data, serializes the result to JSON, hands it to a ReportProducer and
 * asks a ReportConsumer to schedule sending. The base parameters are built lazily or by start().
 * The common parameters add android_id, but only once privacy consent is given. start() refreshes
 * both caches and registers on the default EventBus only when stopped; stop() clears the cached
 * account values and maps and unregisters, so a later call rebuilds them from AccountProvider.
 */
package com.zy16163.cloudphone.core

import android.content.pm.PackageManager
import android.os.Build
import com.zy16163.cloudphone.lifecycle.LifecycleEvent
import com.zy16163.cloudphone.network.CGService
import com.zy16163.cloudphone.plugin.export.data.ReportLevel
import com.zy16163.cloudphone.plugin.report.ReportConsumer
import com.zy16163.cloudphone.plugin.report.ReportProducer
import com.zy16163.cloudphone.utils.ApkChannelUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

class EventReporter {
    private val tag = "ReporterImpl"
    private val producer = ReportProducer()
    private val consumer = ReportConsumer()
    private var userId: String? = null
    private var phone: String? = null
    private var userType: String? = null
    private var registerTime: Long = 0
    /**
     * Read once from the manifest meta-data in init; stays empty if the key is missing or reading
     * fails, and reportAction then sends a fixed placeholder instead.
     */
    private var secret: String = ""
    /**
     * Null means not yet built; stop() resets it so the next getter rebuilds it with fresh account
     * values.
     */
    @Volatile
    private var baseParams: MutableMap<String, Any>? = null
    @Volatile
    private var commonParams: MutableMap<String, Any>? = null

    /**
     * Starts true so the first start() registers with EventBus; it guards against registering or
     * unregistering twice.
     */
    @Volatile
    private var stopped = true
    /**
     * Keys that reportAction keeps at the top level of the JSON object; every other key goes into
     * extra_data.
     */
    private val commonKeys = arrayOf(
        "project", "event", "action", "user_id", "phone", "create_time", "channel", "ctcode", "register_time", "secret",
        "timestamp", "unique_id", "user_type", "source"
    )

    init {
        try {
            val context = MainThreadDispatcher.getApplication()
            val metaData = context.packageManager.getApplicationInfo(
                context.packageName, PackageManager.GET_META_DATA).metaData
            // If the application has no meta-data bundle this throws, and the catch leaves secret
            // empty.
            secret = metaData.getString("LOGHUB_A29_SECRET") ?: ""
        } catch (e: Exception) {
            Logger2.warn(tag, e, "read LOGHUB_A29_SECRET with exception")
        }
    }

    private fun getBaseParams(): Map<String, Any> {
        if (baseParams == null) {
            refreshBaseParams()
        }
        return baseParams!!
    }

    private fun getCommonParams(): Map<String, Any> {
        // Before privacy consent only the base map is used, so android_id is not added to any
        // report.
        if (!FeatureFlags2.isPrivacyAgreed()) {
            return getBaseParams()
        }
        if (commonParams == null) {
            refreshCommonParams()
        }
        return commonParams!!
    }

    private fun getPhone(): String? {
        // A cached value is reused only when non-empty; a null or empty result is fetched again
        // from AccountProvider on the next call.
        if (phone.isNullOrEmpty()) {
            val accountProvider = ServiceLocator.getService(AccountProvider::class.java)
            phone = accountProvider.getPhone()
        }
        return phone
    }

    private fun getRegisterTime(): Long {
        // 0 means not loaded, so a provider that returns 0 is asked again on every call.
        if (registerTime == 0L) {
            val accountProvider = ServiceLocator.getService(AccountProvider::class.java)
            registerTime = accountProvider.getRegisterTime()
        }
        return registerTime
    }

    private fun getUserId(): String? {
        if (userId.isNullOrEmpty()) {
            val accountProvider = ServiceLocator.getService(AccountProvider::class.java)
            userId = accountProvider.getUid()
        }
        return userId
    }

    private fun getUserType(): String? {
        if (userType.isNullOrEmpty()) {
            val accountProvider = ServiceLocator.getService(AccountProvider::class.java)
            userType = accountProvider.getUserType()
        }
        return userType
    }

    private fun refreshBaseParams() {
        val context = MainThreadDispatcher.getApplication()
        baseParams = HashMap<String, Any>().also {
            it["project"] = "cg"
            it["channel"] = ApkChannelUtil.getCurrentChannel()
            it["platform"] = AppInfo.platformId()
            it["version"] = AppInfo.getFullVersionName()
            it["version_code"] = AppInfo.getVersionCode()
            it["system_version"] = Build.VERSION.SDK_INT
            // One comma-separated string of model, product, brand and SDK level, such as
            // "M,P,B,33" on SDK 33.
            it["model"] = DeviceInfo2.getDeviceModel() + "," + Build.PRODUCT + "," + Build.BRAND + "," + Build.VERSION.SDK_INT
            it["user_id"] = getUserId() ?: ""
            it["phone"] = getPhone() ?: ""
            it["user_type"] = getUserType() ?: ""
            it["register_time"] = getRegisterTime()
        }
    }

    private fun refreshCommonParams() {
        val context = MainThreadDispatcher.getApplication()
        // Copies the base map so adding android_id leaves baseParams unchanged.
        commonParams = HashMap(getBaseParams()).also {
            it["android_id"] = (DeviceInfo2.getAndroidId(context)).orEmptyString()
        }
    }

    /**
     * 在发生CODE信息进行上报
     * @param actionCode CODE信息
     * @param params 其余参数
     */
    fun reportCode(actionCode: Int, params: Map<String, Any?>?) {
        // Order matters: caller params overwrite common fields, then code and uid overwrite
        // params; user_id is removed so the id appears only under uid.
        val logInfo = HashMap<String, Any?>(getCommonParams()).also {
            it["logtime"] = System.currentTimeMillis()
            if (params != null) {
                it.putAll(params)
            }
            it["code"] = actionCode
            it.remove("user_id")
            it["uid"] = getUserId() ?: ""
        }
        val json = JsonUtil.toJson(logInfo)
        producer.reportClientError(json)
        consumer.scheduleReport()
    }

    /**
     * 上传单个事件，未登录时不上传
     * @param eventName 事件名称
     * @param spec 事件内容
     */
    fun uploadEvent(eventName: String, spec: Map<String, Any?>?) {
        // Without a user id nothing is queued, so events from a logged-out user are dropped.
        getUserId().takeIf { !it.isNullOrEmpty() }?.let { userId ->
            val data = LinkedHashMap<String, Any?>()
            data["product"] = "a29cm"
            data["user"] = mapOf("user_id" to userId)
            data["events"] = listOf(mapOf("name" to eventName, "spec" to spec))

            // Resulting JSON shape: {upload_data:{product, user:{user_id}, events:[{name,
            // spec}]}}.
            val ud = mapOf("upload_data" to data)
            producer.reportPersonal(JsonUtil.toJson(ud))
            consumer.scheduleReport()
        }
    }

    fun start() {
        Logger2.info(tag, "start, $stopped")
        // Parameters are rebuilt on every call, even when already started, so a repeated start()
        // still picks up current account and privacy state.
        refreshBaseParams()
        if (FeatureFlags2.isPrivacyAgreed()) {
            refreshCommonParams()
        }
        // Registering only from the stopped state keeps EventBus from seeing the same subscriber
        // registered twice, which it rejects.
        if (!stopped) {
            return
        }
        stopped = false
        EventBus.getDefault().register(this)
    }

    fun stop() {
        Logger2.info(tag, "stop, $stopped")
        if (stopped) {
            return
        }

        stopped = true
        // Clearing the cached account fields makes the next parameter build query AccountProvider
        // again.
        userId = null
        phone = null
        userType = null
        baseParams = null
        commonParams = null
        registerTime = 0L
        EventBus.getDefault().unregister(this)
    }

    /**
     * 使用新接口上报
     * @param level 上报等级
     * @param action 上报action，非空
     * @param params 其余上报数据，可为null
     */
    fun reportAction(level: ReportLevel, action: String, params: Map<String, Any?>?) {
        val logInfo = HashMap<String, Any?>(getCommonParams())
        logInfo["logtime"] = System.currentTimeMillis()
        val extraParams = HashMap<String, Any?>()
        val mainParams = HashMap<String, Any?>()
        logInfo["action"] = action
        logInfo["ctcode"] = "86"
        val isDevServer = CGService.getCurrentServer().isDev()
        // Dev servers and a missing manifest secret both send the placeholder string instead of
        // the real secret.
        logInfo["secret"] = if (isDevServer || secret.isEmpty()) {
            "YOUR_LOGHUB_SECRET"
        } else {
            secret
        }
        logInfo["source"] = "client"
        logInfo["unique_id"] = UUID.randomUUID().toString()
        logInfo["timestamp"] = System.currentTimeMillis()
        logInfo["log_src"] = "client"
        logInfo["event"] = "cm_behavior"
        // Overrides the "cg" project value set in the base map.
        logInfo["project"] = if (CGService.getCurrentServer().isDev()) "a29_debug" else "a29"

        // 公共字段放在顶层，其余字段放入extra_data
        logInfo.forEach { (key, value) ->
            if (commonKeys.contains(key)) {
                mainParams[key] = value
            } else {
                extraParams[key] = value
            }
        }
        // Caller params always go into extra_data, even if their key is in commonKeys; in debug
        // builds a key already present there, such as model or logtime, throws.
        if (!params.isNullOrEmpty()) {
            params.forEach { (key, value) ->
                if (MainThreadDispatcher.getAppComponent().isDebug() && extraParams.containsKey(key)) {
                    throw IllegalArgumentException("Duplicated action param key '$key' !")
                }
                extraParams[key] = value
            }
        }
        mainParams["extra_data"] = extraParams
        val s = JsonUtil.toJson(mainParams)
        // The logged copy leaves out the secret key.
        Logger2.debug(tag, "reportV2, action $action, result ${JsonUtil.toJson(mainParams.filterKeys { it != "secret" })}")
        // The single object is wrapped in a one-element JSON array, as [{project, action, …,
        // extra_data:{…}}], before being queued at the given level.
        val jsonArray = JSONArray().apply {  this.put(JSONObject(s)) }
        producer.reportBehaviour(level, jsonArray.toString())
        consumer.scheduleReport()
    }

    @Subscribe
    fun on(event: LifecycleEvent) {
        Logger2.info(tag, "event $event")
        // Going to the background asks the consumer to schedule sending whatever is queued; other
        // event types are only logged.
        if (event.type == LifecycleEvent.EventType.APP_BACKGROUND) {
            consumer.scheduleReport()
        }
    }

    fun isStopped(): Boolean {
        return stopped
    }

    fun report(action: String, params: Map<String, Any?>?) {
        // Shorthand that reports at NORMAL level.
        reportAction(ReportLevel.NORMAL, action, params)
    }

}
