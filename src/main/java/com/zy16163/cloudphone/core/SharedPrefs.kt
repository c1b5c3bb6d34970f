package com.zy16163.cloudphone.core

import android.content.Context
import android.content.SharedPreferences

/**
 * 按分组（SharedPreferences 文件）读写的键值存储；companion 负责按名字打开分组。
 */
class SharedPrefs private constructor(private val sp: SharedPreferences) {

    @JvmOverloads
    fun getString(key: String, def: String? = null): String? = sp.getString(key, def)
    fun string(key: String): String? = sp.getString(key, null)
    fun putString(key: String, value: String?) = sp.edit().putString(key, value).apply()
    fun getBoolean(key: String, def: Boolean) = sp.getBoolean(key, def)
    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
    fun getInt(key: String, def: Int) = sp.getInt(key, def)
    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()
    fun getLong(key: String, def: Long) = sp.getLong(key, def)
    fun putLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()
    fun getDouble(key: String, def: Double) = sp.getString(key, null)?.toDoubleOrNull() ?: def
    fun putDouble(key: String, value: Double) = putString(key, value.toString())
    fun contains(key: String) = sp.contains(key)
    fun remove(key: String) = sp.edit().remove(key).apply()
    fun clear() = sp.edit().clear().apply()

    /** 按值的类型写入。 */
    fun put(key: String, value: Any?) {
        when (value) {
            null -> remove(key)
            is Boolean -> putBoolean(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Double -> putDouble(key, value)
            else -> putString(key, value.toString())
        }
    }

    companion object {
        private var context: Context? = null

        @JvmField
        val instance = this

        @JvmField
        val app = this

        @JvmField
        val KeyValueStoreFactory = this

        fun init(context: Context) {
            this.context = context.applicationContext ?: context
        }

        @JvmStatic
        fun forGroup(name: String): SharedPrefs {
            val ctx = context ?: MainThreadDispatcher.getApplication()
            return SharedPrefs(ctx.getSharedPreferences(name, Context.MODE_PRIVATE))
        }

        @JvmStatic fun of(name: String) = forGroup(name)
        @JvmStatic fun getInstance(name: String) = forGroup(name)
        @JvmStatic fun prefs(name: String) = forGroup(name)
        @JvmStatic fun named(name: String) = forGroup(name)
        @JvmStatic fun Get(name: String) = forGroup(name)
        @JvmStatic operator fun get(name: String) = forGroup(name)
        fun section(name: String) = forGroup(name)
        fun open(name: String) = forGroup(name)
        fun getPrefs(name: String) = forGroup(name)
    }
}
