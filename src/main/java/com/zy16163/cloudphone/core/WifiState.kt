/*
 * Compares the current SSID with the one kept from the previous call; synchronized, so two callers
 * cannot both see one change.
 */
package com.zy16163.cloudphone.core

import android.content.Context
import android.net.wifi.WifiManager

/** Whether the Wi-Fi network changed since the last time this was asked. */
object WifiState {
    private var lastSsid: String? = null

    @Synchronized
    fun isWifiChanged(): Boolean {
        val wifi = MainThreadDispatcher.getApplication().applicationContext
            .getSystemService(Context.WIFI_SERVICE) as? WifiManager
        val ssid = try {
            wifi?.connectionInfo?.ssid
        } catch (e: SecurityException) {
            null
        }
        // SSIDs A, A, B give false, false, true; A, null, B give false, true, false, because a
        // null last SSID never counts as a change.
        val changed = lastSsid != null && ssid != lastSsid
        lastSsid = ssid
        return changed
    }
}
