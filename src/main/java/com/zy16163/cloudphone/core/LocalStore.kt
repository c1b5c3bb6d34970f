/*
 * Wraps the SharedPrefs group cg_local_store, looked up again on each access, for int and boolean
 * values.
 */
package com.zy16163.cloudphone.core

/** The streaming SDK's small persistent values (play time, tips shown). */
object LocalStore {
    private val prefs get() = SharedPrefs.forGroup("cg_local_store")

    fun getInt(key: String, default: Int): Int = prefs.getInt(key, default)

    fun putInt(key: String, value: Int) = prefs.put(key, value)

    /**
     * True when the key reads as a string or as boolean true.
     */
    fun contains(key: String): Boolean = prefs.getString(key) != null || prefs.getBoolean(key, false)

    fun putBoolean(key: String, value: Boolean) = prefs.putBoolean(key, value)
}
