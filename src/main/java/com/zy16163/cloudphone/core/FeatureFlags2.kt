/*
 * Reads and writes one boolean in the "privacy" preference group. It defaults to false, and
 * markPrivacyAgreed only ever sets it to true.
 */
package com.zy16163.cloudphone.core

/**
 * 隐私政策同意状态：同意之前不初始化 SDK、不采集设备标识。
 */
object FeatureFlags2 {
    private const val GROUP = "privacy"
    private const val KEY_AGREED = "privacy_agreed"

    @JvmStatic
    fun isPrivacyAgreed(): Boolean = SharedPrefs.forGroup(GROUP).getBoolean(KEY_AGREED, false)

    @JvmStatic
    fun markPrivacyAgreed() = SharedPrefs.forGroup(GROUP).putBoolean(KEY_AGREED, true)
}
