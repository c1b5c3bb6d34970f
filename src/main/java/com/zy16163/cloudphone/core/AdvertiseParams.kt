/*
 * Builds the two-entry attribution map from the current install channel and the Android id.
 */
package com.zy16163.cloudphone.core

import android.annotation.SuppressLint
import android.provider.Settings
import com.zy16163.cloudphone.utils.ApkChannelUtil

/**
 * Attribution data sent with each order ("advertise"): the install channel and the device's
 * Android id.
 */
object AdvertiseParams {

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getParams(): Map<String, Any> {
        // Read through the application's content resolver, so no activity is needed.
        // Settings.Secure may return null, and the value passes through orEmptyString before
        // entering the map.
        val androidId = Settings.Secure.getString(
            MainThreadDispatcher.getApplication().contentResolver, Settings.Secure.ANDROID_ID
        )
        return mapOf(
            "channel" to ApkChannelUtil.getCurrentChannel(),
            "android_id" to androidId.orEmptyString()
        )
    }
}
