/*
 * Resolves a ProjectConfig for an app key by trying, in order, an in-memory map, the ConfigTable
 * database row, and then an HTTP request to the project-config endpoint. The database and network
 * paths both pass their JSON to parseConfigJson, which turns it into a config, null, or
 * AppKeyExpiredException. Any config found is stored in the memory map, and nothing here removes
 * entries from it, so later calls for that key skip all I/O. The per-key base-URL map is read only
 * on network fetches.
 */
package com.renretor.app.fcount.fcount.repo

import android.util.Base64
import android.util.Log
import com.renretor.app.fcount.fcount.db.ConfigTable
import com.zy16163.cloudphone.core.AppScope
import com.zy16163.cloudphone.core.HttpClient
import com.zy16163.cloudphone.core.Logging
import com.zy16163.cloudphone.core.ProjectConfig
import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * Loads app configs by app key from the local database or the network,
 * and caches them in memory.
 */
object AppConfigRepo {

    /**
     * parseConfigJson throws this for status "unauthorized". It propagates out of getAppConfig,
     * and nothing is cached for that key.
     */
    class AppKeyExpiredException : Exception()

    /**
     * getAppConfig does no locking, so two concurrent misses for one key may both fetch, and the
     * later cache write wins.
     */
    private val configCache = ConcurrentHashMap<String, ProjectConfig>()
    private val baseUrlOverrides = ConcurrentHashMap<String, String>()

    private suspend fun getFromDb(appKey: String): ProjectConfig? {
        /**
         * A stored row that parses to null, because of an unknown status or bad JSON, returns null
         * here, which sends getAppConfig on to the network.
         */
        val configJson = withContext(Dispatchers.IO) { ConfigTable.getConfigJson(appKey) }
        return if (configJson == null) {
            null
        } else {
            parseConfigJson(configJson)
        }
    }

    private suspend fun getFromNetwork(appKey: String): ProjectConfig {
        // Flag 0 is Base64.DEFAULT. A key that is not valid Base64 throws IllegalArgumentException
        // before any request is made.
        val tokenPrefix = Base64.decode(appKey, 0)
        // Every key prefix is routed to the same default host.
        val baseUrl = baseUrlOverrides[appKey] ?: when (tokenPrefix[0].toInt()) {
            else -> "https://api.example"
        }
        val path = "/sdk/project_config"

        val response = withContext(Dispatchers.IO) {
            HttpClient.request(
                "${baseUrl}${path}",
                headers = mapOf("X-Auth-Token" to appKey),
                data = ByteArrayInputStream(byteArrayOf()),
                connectTimeout = 12000,
                readTimeout = 12000
            )
        }
        // Only 200 is accepted. Any other code, including other 2xx codes, becomes an IOException.
        if (response.statusCode != 200) {
            throw IOException("Server error: ${response.statusCode} ${response.statusMessage}")
        }

        val configJson = response.body.decodeToString()
        if (Log.DEBUG >= Logging.level()) {
            // The trace is captured on the calling thread before the launch, so Logging.tag
            // receives the caller's frames rather than the coroutine's.
            val stackTrace = Thread.currentThread().stackTrace
            AppScope.launch(Dispatchers.IO) {
                val (tag, prefix) = Logging.tag(stackTrace)
                // The config carries credentials, so its content is not logged.
                Log.d(tag, "$prefix: config = <redacted>")
            }
        }
        // Turning a null parse into an IOException means this path never returns null.
        return parseConfigJson(configJson) ?: throw IOException("unable to handle: ${configJson}")
    }

    private fun parseConfigJson(json: String): ProjectConfig? {
        try {
            val data = JSONObject(json)
            // A missing status makes getString throw JSONException, which the catch below turns
            // into null.
            return when (val status = data.getString("status")) {
                "unauthorized" -> {
                    // This exception is not a JSONException, so the catch does not swallow it.
                    throw AppKeyExpiredException()
                }

                "ok" -> {
                    // If data or any of the five fields is missing, JSONException is thrown, so
                    // the result is null rather than a partial ProjectConfig.
                    val returnedConfig = data.getJSONObject("data")
                    val proximaUrl = returnedConfig.getString("proxima_url")
                    val proximaAuthUser = returnedConfig.getString("proxima_auth_user")
                    val proximaAuthToken = returnedConfig.getString("proxima_auth_token")
                    val projectName = returnedConfig.getString("project_name")
                    val projectSecret = returnedConfig.getString("project_secret")
                    ProjectConfig(
                        proximaUrl,
                        proximaAuthUser,
                        proximaAuthToken,
                        projectName,
                        projectSecret
                    )
                }

                else -> {
                    if (Log.DEBUG >= Logging.level()) {
                        val stackTrace = Thread.currentThread().stackTrace
                        AppScope.launch(Dispatchers.IO) {
                            val (tag, prefix) = Logging.tag(stackTrace)
                            Log.d(tag, "$prefix: unknown status $status for $data")
                        }
                    }
                    return null
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Get the app config for the specified app key.
     */
    suspend fun getAppConfig(appKey: String): ProjectConfig {
        // For example, the first call for a key with no database row misses the map, gets null
        // from getFromDb, then fetches and caches. A second call returns the cached value.
        return configCache[appKey] ?: run {
            getFromDb(appKey)?.also {
                configCache[appKey] = it
            } ?: run {
                getFromNetwork(appKey).also {
                    configCache[appKey] = it
                }
            }
        }
    }

    /**
     * 按 appKey 覆盖 API baseUrl。传 null 或空串即清除覆盖，回退到默认地址。
     * 注意：已经拉取并缓存的配置不会因此改变，新 baseUrl 对未缓存的 appKey 生效。
     */
    fun setBaseUrlOverride(appKey: String, baseUrl: String?) {
        // A whitespace-only string such as " " also clears the override.
        if (baseUrl.isNullOrBlank()) baseUrlOverrides.remove(appKey)
        else baseUrlOverrides[appKey] = baseUrl
    }
}
