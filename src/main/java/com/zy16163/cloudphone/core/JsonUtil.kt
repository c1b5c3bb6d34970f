/*
 * Sends all JSON conversion through one shared Gson instance, which Gson allows across threads.
 * The org.json results are made by serializing with Gson and parsing that text again.
 */
package com.zy16163.cloudphone.core

import com.google.gson.Gson
import com.google.gson.JsonParseException
import org.json.JSONArray
import org.json.JSONTokener

/**
 * 以一个共用的 Gson 做对象与 JSON 之间的转换。
 */
object JsonUtil {
    private const val TAG = "JsonUtil"
    private val gson = Gson()

    @JvmStatic
    fun parser(): Gson = gson

    @JvmStatic
    fun toJson(obj: Any?): String = gson.toJson(obj)

    /** 空串或解析失败时返回 null。 */
    @JvmStatic
    fun <T> fromJson(json: String?, type: Class<T>): T? {
        // Null or empty input returns null before Gson runs. Only JsonParseException is caught,
        // which covers Gson's syntax errors.
        if (json.isNullOrEmpty()) return null
        return try {
            gson.fromJson(json, type)
        } catch (e: JsonParseException) {
            Logger2.warn(TAG, e, "fromJson ${type.simpleName} failed")
            null
        }
    }

    /** 集合或数组转为 org.json 的数组。 */
    @JvmStatic
    fun toJsonArray(obj: Any?): JSONArray = JSONArray(toJson(obj))

    /** 转为 org.json 的值：对象为 JSONObject，集合为 JSONArray。 */
    @JvmStatic
    fun toJsonObject(obj: Any?): Any? = JSONTokener(toJson(obj)).nextValue()
}
