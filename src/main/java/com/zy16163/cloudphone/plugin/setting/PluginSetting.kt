/*
 * Syncs named setting groups from the group setting API into local preference stores and reads
 * values back from them. syncGroups runs in the background and, on success, rewrites the store
 * named "customize_" plus each group name; the getters read that same store. The API version sent
 * with each request comes from whether the account provider reports v2. fetchGroups makes the same
 * request but only returns the result.
 */
package com.zy16163.cloudphone.plugin.setting

import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.AccountProvider
import com.zy16163.cloudphone.core.BasePlugin
import com.zy16163.cloudphone.core.GroupSettingApi
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.RemoteConfig
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SharedPrefs
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PluginSetting : BasePlugin(), RemoteConfig {
    private val tag = "PluginSetting"

    override fun syncGroups(vararg groups: String) {
        GlobalScope.launch {
            val version = if (ServiceLocator.get<AccountProvider>().isV2()) {
                "v2"
            } else {
                "v1"
            }
            // The whole groups array goes under the "groups" key, so one request covers every
            // group.
            val result = ServiceLocator.getService<GroupSettingApi>().getGroups(version, mapOf("groups" to groups))
            when (result) {
                is ApiResult.Failure -> {
                    Logger2.error(
                        tag,
                        "sync groups error, groups = ${groups.joinToString(",")}, code = ${result.code}, msg = ${result.msg}"
                    )
                }
                is ApiResult.ErrorResult -> {
                    val code = ApiErrorHelper.code(result)
                    val message = ApiErrorHelper.message(result)
                    Logger2.error(
                        tag,
                        "sync groups error, groups = ${groups.joinToString(",")}, code = $code, msg = $message"
                    )
                }
                else -> {
                    // Any result other than Failure or ErrorResult is handled as Success here.
                    val data = (result as ApiResult.Success).data
                    // Replace each group's stored values with the freshly fetched ones
                    groups.forEach { group ->
                        SharedPrefs.instance.open("customize_${group}").run {
                            // Clearing first drops keys missing from the new response, and a group
                            // absent from data ends up with an empty store.
                            clear()
                            data[group]?.forEach { (key, value) ->
                                put(key, value)
                            }
                        }
                    }
                }
            }
        }
    }

    override suspend fun fetchGroups(group: String): ApiResult<Map<String, Map<String, String>>> {
        val version = if (ServiceLocator.get<AccountProvider>().isV2()) {
            "v2"
        } else {
            "v1"
        }
        // Nothing is written to the stores here; the caller handles the raw result.
        return ServiceLocator.getService<GroupSettingApi>().getGroups(version, mapOf("groups" to listOf(group)))
    }

    override fun reset() {
    }

    override fun getInt(group: String, key: String, def: Int): Int {
        // Values are stored as strings, so a missing key or text such as "12a" yields def.
        return SharedPrefs.instance.open("customize_${group}").getString(key)?.toIntOrNull() ?: def
    }

    override fun getString(group: String, key: String): String? {
        return SharedPrefs.instance.open("customize_${group}").getString(key)
    }

    override fun getLong(group: String, key: String, def: Long): Long {
        // Parsed the same way as getInt: "300" gives 300L, and a missing or unparsable value gives
        // def.
        return SharedPrefs.instance.open("customize_${group}").getString(key)?.toLongOrNull() ?: def
    }
}
