/*
 * Records analytics events for one app key, adds uid, channel, oaid and a session id to each, and
 * passes them to EventRepo. Until `started` is set true, events are held on the main thread, at
 * most 16 of them. They are replayed when `started` turns true or when the next event arrives
 * after that. Lifecycle callbacks registered in init log page views on resume and keep the session
 * id, clearing it 30 seconds after the app leaves the foreground. A launch event is logged at most
 * once, either by the first logEvent call or by a background thread 500 ms after construction.
 */
package com.renretor.app.fcount.fcount

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.renretor.app.fcount.fcount.repo.AppConfigRepo
import com.renretor.app.fcount.fcount.repo.EventRepo
import com.zy16163.cloudphone.core.DelayedEvent
import com.zy16163.cloudphone.core.EventData
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.PageInfo
import com.zy16163.cloudphone.core.CoreInitializer
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.core.DateUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.UUID

class FCount(
    context: Context,
    private val appKey: String,
    private val autoLogPageView: Boolean = true,
    private val logLaunch: Boolean = true,
    private val recordSessions: Boolean = true,
    private val mainProcessOnly: Boolean = true,
    private var androidIdOverride: (() -> String)? = null,
    appKeyApiOverride: String? = null,
) {
    companion object {
        var logLevel: Int = 5
        var defaultLogLevel: Int = 100
            private set
    }

    /**
     * Evaluated once, on first access. When false, init registers nothing and both logging entry
     * points return early.
     */
    private val enabledLazy: Boolean by lazy { !mainProcessOnly || CoreInitializer.isMainProcess() }

    /**
     * Read and changed only inside withContext(Dispatchers.Main) blocks, so the main thread orders
     * all access to this unsynchronized list. The capacity matches the queue cap in logEventImpl.
     */
    private val delayedEvents by lazy { ArrayList<DelayedEvent>(16) }

    private val uiThreadHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * The first task empties the session id so the next start creates a new one. The second
     * creates an id only when it is empty, so a live session is kept.
     */
    private val activityLifecycleCallback by lazy {
        ActivityLifecycleListener(
            { sessionId = "" },
            { if (sessionId.isEmpty()) sessionId = generateSessionId() },
        )
    }

    private inner class ActivityLifecycleListener(
        private val clearSessionTask: Runnable,
        private val restartSessionTask: Runnable,
    ) : Application.ActivityLifecycleCallbacks {
        private var resumed = false

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityDestroyed(activity: Activity) {}

        /**
         * Cancels a pending clear, so returning within 30 seconds keeps the same session. If the
         * clear has already run, a fresh id is generated.
         */
        override fun onActivityStarted(activity: Activity) {
            if (!recordSessions) return
            uiThreadHandler.removeCallbacks(clearSessionTask)
            if (sessionId.isEmpty()) restartSessionTask.run()
        }

        /**
         * During a switch between activities, the next activity resumes before the old one stops,
         * so `resumed` is true and no clear is scheduled. It is false only when no activity is in
         * front.
         */
        override fun onActivityStopped(activity: Activity) {
            if (!recordSessions) return
            if (!resumed) {
                uiThreadHandler.removeCallbacks(restartSessionTask)
                uiThreadHandler.postDelayed(clearSessionTask, 30_000)
            }
        }

        override fun onActivityResumed(activity: Activity) {
            val pageInfo = activity as? PageInfo
            // Activities that do not implement PageInfo are always logged, while PageInfo
            // activities can opt out.
            if (autoLogPageView && (pageInfo == null || pageInfo.isPageViewEnabled)) {
                val pageName = resolvePageName(activity)
                logPageView(pageName, pageInfo?.pageParams)
            }
            if (recordSessions) resumed = true
        }

        override fun onActivityPaused(activity: Activity) {
            if (recordSessions) resumed = false
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    private val lock = Any()

    private var launchLogged = false

    private var sessionId = generateSessionId()

    var uid: String? = null

    var channel: String? = null

    var oaid: String? = null
        set(value) {
            field = value
            EventRepo.oaid = value
        }

    var started: Boolean = false
        set(value) {
            field = value
            if (value) {
                EventRepo.reportToServerEnabled = true
                GlobalScope.launch { flushEvents() }
            }
        }

    init {
        // Hands the provider to EventRepo and drops this object's own reference to it.
        if (androidIdOverride != null) {
            EventRepo.androidIdProvider = androidIdOverride
            this.androidIdOverride = null
        }
        // Shadows the constructor parameter so that the application context is used from here on.
        val context = context.applicationContext
        (context as? Application)?.let { MainThreadDispatcher.init(it) }
        if (enabledLazy) {
            appKeyApiOverride?.let { AppConfigRepo.setBaseUrlOverride(appKey, it) }
            if (autoLogPageView || recordSessions) {
                if (context is Application) {
                    context.registerActivityLifecycleCallbacks(activityLifecycleCallback)
                } else Logger2.i {
                    "page view logging is disabled since the application cannot be recognized"
                }
            }
            if (logLaunch) {
                // If logEvent has already run by the time the 500 ms sleep ends, logLaunchOnce
                // returns without logging again.
                Thread {
                    Thread.sleep(500L)
                    logLaunchOnce()
                }.start()
            }
        }
    }

    fun logEvent(name: String, params: Map<String, Any>? = null) {
        if (!enabledLazy) {
            Logger2.d { "logEvent[Disabled](name = $name, params = $params)" }
            return
        }
        // logLaunchOnce calls logEvent, which calls logLaunchOnce again. The flag is already set
        // by then, so that nested call returns at once.
        logLaunchOnce()
        // Copies the map so that later changes by the caller do not reach the queued or recorded
        // event.
        val params = params?.toMap()
        GlobalScope.launch(Dispatchers.Default) {
            logEventImpl(name, params)
        }
    }

    fun logPageView(name: String, params: Map<String, Any>?) {
        if (!enabledLazy) return
        // For params {"a" to 1} and name "Home" this gives {"a":1,"page_name":"Home"}; a caller's
        // own page_name is overwritten.
        val pageParams = if (params.isNullOrEmpty()) mapOf("page_name" to name)
        else params.toMutableMap().apply { put("page_name", name) }
        logEvent("FLERKEN_page_view", pageParams)
    }

    private suspend fun logEventImpl(name: String, params: Map<String, Any>?, originatingTimeStamp: Long? = null) {
        // Until started, events are queued (at most 16) on the main thread instead of being recorded
        val shouldStop = withContext(Dispatchers.Main) {
            if (!started) {
                if (delayedEvents.size < 16) {
                    Logger2.d { "logEvent[Queued](name = $name, params = $params)" }
                    delayedEvents += DelayedEvent(name, params)
                } else Logger2.d { "logEvent[Dropped](name = $name, params = $params)" }
                return@withContext true
            }
            // Queued events are recorded before the current one, so earlier calls keep their
            // order.
            if (delayedEvents.size > 0) flushEvents()
            false
        }
        if (shouldStop) return
        Logger2.d { "logEvent(name = $name, params = $params) @${DateUtils.formatDotDateTime(originatingTimeStamp ?: System.currentTimeMillis())}  NOW:${SystemClock.elapsedRealtimeNanos()} ns" }
        // Params become JSON fields. The reserved keys below replace any params with the same
        // name, and a null uid, channel or oaid is written as JSONObject.NULL.
        val event = JSONObject(params ?: emptyMap<String, Any>())
        event.put("uid", uid ?: JSONObject.NULL)
        event.put("__channel", channel ?: JSONObject.NULL)
        event.put("__oaid", oaid ?: JSONObject.NULL)
        // With session recording off, the field is still present, as an empty string.
        event.put("session_id", if (recordSessions) sessionId else "")
        EventRepo.enqueue(
            EventData(
                uniqueId = UUID.randomUUID().toString(),
                appKey = appKey,
                eventName = name,
                eventParams = event.toString(),
                timestamp = originatingTimeStamp,
            ),
        )
    }

    private suspend fun flushEvents() {
        // Takes the snapshot and clears the list in one main-thread step, so concurrent flushes
        // never replay the same event twice.
        val events = withContext(Dispatchers.Main) {
            if (!started) return@withContext null
            delayedEvents.toList().also { delayedEvents.clear() }
        } ?: return
        events.forEach { logEventImpl(it.name, it.params, it.timestamp) }
    }

    private fun logLaunchOnce() {
        // The unlocked check skips the lock once the launch is logged. The locked check-and-set
        // lets exactly one caller go on to log.
        if (!logLaunch || launchLogged || synchronized(lock) {
                if (launchLogged) true else {
                    launchLogged = true
                    false
                }
            }
        ) return
        logEvent("FLERKEN_launch_app")
    }

    /**
     * Order of preference: PageInfo.pageName, then the title unless it is blank or equals the app
     * label, then the class name. For package "app.demo" and class app.demo.ui.MainActivity, this
     * gives "ui.Main".
     */
    private fun resolvePageName(activity: Activity): String {
        val labelName = activity.applicationInfo.loadLabel(activity.packageManager).toString()
        var pageName = (activity as? PageInfo)?.pageName
        if (pageName != null) return pageName
        pageName = activity.title.takeUnless { it == labelName || it.isBlank() }?.toString()
        if (pageName != null) return pageName

        val packageName = activity.packageName
        pageName = activity.javaClass.canonicalName!!
            .let { if (it.startsWith("$packageName.")) it.substring(packageName.length + 1) else it }
        // 8 is the length of "Activity".
        if (pageName.endsWith("Activity")) pageName = pageName.substring(0, pageName.length - 8)
        return pageName
    }

    private fun generateSessionId(): String = UUID.randomUUID().toString()
}
