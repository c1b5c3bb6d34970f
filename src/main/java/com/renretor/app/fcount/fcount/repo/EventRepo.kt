/*
 * Collects analytics events, stores them locally and uploads them in batches. enqueue enriches
 * each event with device and app fields on a single database thread, saves it, and signals a
 * conflated channel after a 10-second wait. A single uploader coroutine waits on that channel,
 * waits another 10 seconds, then drains the stored events grouped by app key. Each group is sent
 * as a gzip-compressed JSON array and deleted once the server answers 200. Uploads run only while
 * reportToServerEnabled is true and uploadComplete is false.
 */
package com.renretor.app.fcount.fcount.repo

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import com.renretor.app.fcount.fcount.db.EventTable
import com.renretor.app.fcount.fcount.util.DeviceId
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.core.EventData
import com.zy16163.cloudphone.core.HttpClient
import com.zy16163.cloudphone.core.Logger2
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Locale
import java.util.concurrent.Executors
import java.util.zip.GZIPOutputStream
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import org.json.JSONArray
import org.json.JSONObject

object EventRepo {
    /**
     * A single-thread pool, so event inserts run one at a time, in the order they were launched.
     */
    private val dbDispatcher by lazy { Executors.newFixedThreadPool(1).asCoroutineDispatcher() }
    private val uploadDispatcher by lazy { Executors.newFixedThreadPool(1).asCoroutineDispatcher() }
    /**
     * CONFLATED keeps at most one pending signal, so many events saved in a burst wake the
     * uploader only once.
     */
    private val uploadChannel by lazy { Channel<Unit>(Channel.CONFLATED) }
    private val abis by lazy { Build.SUPPORTED_ABIS.joinToString(",") }
    /**
     * The double-checked lock ignores assignments made after androidId has been read for the first
     * time.
     */
    var androidIdProvider: (() -> String)? = null
        set(value) {
            if (!androidIdLocked) {
                synchronized(lock) {
                    if (!androidIdLocked) {
                        field = value
                    }
                }
            }
        }
    /**
     * On first access, takes the provider once and clears it, then locks the setter. The
     * provider's value is used, or the system ANDROID_ID if no provider was set.
     */
    private val androidId by lazy {
        Logger2.d { "ANDROID_ID is being accessed" }
        val provider: (() -> String)?

        synchronized(lock) {
            provider = androidIdProvider
            androidIdProvider = null
            androidIdLocked = true
        }
        provider?.invoke() ?: readSystemAndroidId()
    }
    /**
     * Falls back to (0, "unknown") when no package info is returned.
     */
    private val versionCodeToVersionName by lazy {
        val context = MainThreadDispatcher.getApplication()
        @Suppress("DEPRECATION")
        val pi = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_GIDS)
        pi?.let {
            @Suppress("DEPRECATION")
            return@let it.versionCode to it.versionName
        } ?: (0 to "unknown")
    }
    private val lock = Any()
    // Once set, androidIdProvider can no longer be replaced
    private var androidIdLocked = false
    private var uploadComplete = false
    var oaid: String? = null
    var reportToServerEnabled = false
        set(value) {
            val old = field
            field = value
            // Only a change from false to true sends a signal, so setting true twice causes no
            // extra upload pass.
            if (value && !old) GlobalScope.launch(dbDispatcher) {
                uploadChannel.send(Unit)
            }
        }

    @SuppressLint("HardwareIds")
    private fun readSystemAndroidId(): String =
        Settings.Secure.getString(MainThreadDispatcher.getApplication().contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    private fun startUploader() {
        // Runs for the whole process. Each signal is followed by a fixed wait, so uploads happen
        // at most once per signal plus 10 seconds.
        GlobalScope.launch(uploadDispatcher) {
            while (true) {
                uploadChannel.receive()
                delay(uploadIntervalMillis)
                if (!uploadComplete && reportToServerEnabled) {
                    handleRequestEvent()
                }
            }
        }
    }

    init {
        startUploader()
        // Sends a first signal so events stored earlier are uploaded without waiting for a new
        // enqueue.
        GlobalScope.launch(uploadDispatcher) {
            uploadChannel.send(Unit)
        }
    }

    private val uploadIntervalMillis = 10000L

    fun enqueue(event: EventData) {
        GlobalScope.launch(dbDispatcher) {
            handleSaveEvent(event)
        }
    }

    private suspend fun handleSaveEvent(event: EventData) {
        val context = MainThreadDispatcher.getApplication()
        val metrics = context.resources.displayMetrics
        // Converts pixels to density-independent units, and max(1.0f, …) avoids dividing by zero.
        // Example: 1080 px at an xdpi of 420 gives 1080*160/420 ≈ 411.4, which rounds to 411.
        val screenWidth = (metrics.widthPixels * 160 / max(1.0f, metrics.xdpi)).roundToInt()
        val screenHeight = (metrics.heightPixels * 160 / max(1.0f, metrics.ydpi)).roundToInt()
        val locale = Locale.getDefault().toString()
        val mgr = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val operator = mgr?.simOperator
        // Starts from the caller's parameters, so any of them with the same key are overwritten by
        // the fields set below, except __oaid.
        val json = JSONObject(event.eventParams).apply {
            put("source", "app")
            put("timestamp", event.timestamp ?: System.currentTimeMillis())
            put("unique_id", event.uniqueId)
            put("__system_type", "Android")
            put("__system_version", Build.VERSION.SDK_INT.toString())
            put("__app_version_code", versionCodeToVersionName.first)
            put("__device_id", androidId)
            put("event", event.eventName)
            val oaidInParams = opt("__oaid")
            // The stored oaid is added only when the parameters do not already carry __oaid as a
            // String.
            oaid?.takeIf { oaidInParams !is String }?.let { put("__oaid", it) }
            put("__bundle_id", JSONObject.NULL)
            put("__package_name", context.packageName)
            put("__app_version", versionCodeToVersionName.second)
            put("__jailbroken", JSONObject.NULL)
            put("__installation_id", DeviceId.getInstallId())
            put("__brand", Build.BRAND ?: JSONObject.NULL)
            put("__manufacturer", Build.MANUFACTURER ?: JSONObject.NULL)
            put("__model", Build.MODEL ?: JSONObject.NULL)
            put("__product", Build.PRODUCT ?: JSONObject.NULL)
            put("__rom", Build.DISPLAY ?: JSONObject.NULL)
            put("__abi", abis)
            put("__resolution", "${metrics.widthPixels}x${metrics.heightPixels}")
            put("__screen_size", "${screenWidth}x$screenHeight")
            put("__screen_dpi", metrics.densityDpi.toString())
            put("__locale", locale)
            // SIM operator (MCC + MNC)
            put("__operator", operator ?: JSONObject.NULL)
        }
        // The event is stored with the enriched JSON in place of its original parameters.
        EventTable.insert(event.copy(eventParams = json.toString()))
        delay(uploadIntervalMillis)
        uploadChannel.send(Unit)
    }

    // Uploads stored events until none are left or an upload fails
    private suspend fun handleRequestEvent() {
        // Repeats until the table is empty, the query returns null, or any group fails, so new
        // rows added during an upload are picked up in the same pass.
        while (true) {
            val events = withContext(dbDispatcher) { EventTable.queryAll() } ?: return
            if (events.isEmpty()) {
                Logger2.i { "no more events" }
                return
            }
            // Events are grouped by app key because each key has its own endpoint, credentials and
            // project.
            val eventsByApp = events.groupBy { it.appKey }
            var hasError = false
            for ((appKey, list) in eventsByApp) {
                val config = try {
                    AppConfigRepo.getAppConfig(appKey)
                } catch (ex: AppConfigRepo.AppKeyExpiredException) {
                    Logger2.wt(ex)
                    EventTable.delete(list)
                    continue
                } catch (ex: IOException) {
                    Logger2.wt(ex)
                    hasError = true
                    continue
                }
                val sent = sendEvents(
                    config.logHubApi,
                    config.logHubAuth,
                    config.logHubToken,
                    config.projectName,
                    config.projectSecret,
                    list
                )
                // If a sent batch cannot be deleted, uploadComplete is set, and that stops the
                // uploader from making further passes.
                if (sent && !EventTable.delete(list)) {
                    uploadComplete = true
                    return
                }
                hasError = hasError || !sent
            }
            if (hasError) return
        }
    }

    // `true` if the server answered with HTTP 200
    private fun sendEvents(
        logHubApi: String,
        logHubAuth: String,
        logHubToken: String,
        projectName: String,
        projectSecret: String,
        events: List<EventData>
    ): Boolean {
        // Each event is tagged with the project name and secret of its group.
        val json = JSONArray().apply {
            for (event in events) {
                put(event.toJson().apply {
                    put("project", projectName)
                    put("secret", projectSecret)
                })
            }
        }.toString()
        val rawData = json.toByteArray(Charsets.UTF_8)
        val compressed = rawData.let { data ->
            ByteArrayOutputStream().use { baos ->
                GZIPOutputStream(baos).use {
                    it.write(data)
                }
                baos.toByteArray()
            }
        }
        // The body is sent as gzip, but this is signalled in X-Content-Encoding while
        // Content-Encoding stays "identity".
        val headers = mapOf(
            "X-Auth-User" to logHubAuth,
            "X-Auth-Token" to logHubToken,
            "Content-Encoding" to "identity",
            "X-Content-Encoding" to "gzip",
            "X-Content-Type" to "application/list",
            "Content-Type" to "application/json"
        )
        Logger2.d { "Calling $logHubApi" }
        // The token is masked in the log and the secret is masked in the body below, because both
        // are written to debug output.
        Logger2.d { "Headers: ${headers.mapValues { (key, value) -> if (key == "X-Auth-Token") "***" else value }}" }
        Logger2.d { "Body: " }
        // Example: a 9000-character body is logged as three chunks of 4000, 4000 and 1000
        // characters.
        if (Logger2.level <= Log.DEBUG) {
            // Logged in chunks of 4000 characters
            String(rawData, Charsets.UTF_8)
                .let { if (projectSecret.isEmpty()) it else it.replace(projectSecret, "***") }
                .chunked(4000)
                .forEach { Logger2.d { it } }
        }
        Logger2.d { "compression: ${rawData.size} -> ${compressed.size}" }
        // The request uses two timeouts of 12000 each. I/O and security errors return false, which
        // keeps the events for a later pass.
        val resp = try {
            HttpClient.post(
                logHubApi,
                headers,
                compressed.inputStream(),
                12000,
                12000
            )
        } catch (e: IOException) {
            e.printStackTrace()
            Logger2.e { "response error $e" }
            return false
        } catch (e: SecurityException) {
            e.printStackTrace()
            return false
        }
        Logger2.i { "response = $resp, code = ${resp.statusCode}, body = ${resp.body.decodeToString()}" }
        // Any status other than 200, including other 2xx codes, counts as a failure.
        return resp.statusCode == 200
    }
}
