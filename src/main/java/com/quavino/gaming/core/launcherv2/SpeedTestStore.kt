/*
 * Stores the last measured bandwidth in shared preferences, together with the time of the test and
 * a key for the active network, so a reading is reused only on the same network and while it is
 * still fresh.
 */
package com.quavino.gaming.core.launcherv2

import android.content.SharedPreferences
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.core.NetworkStateManager
import kotlin.math.abs

object SpeedTestStore {
    private val prefs: SharedPreferences = MainThreadDispatcher.getApplication().getSharedPreferences("speed_test", 0)
    private fun currentNetworkKey(): String {
        // The key joins the network type and subtype names as type[subtype].
        return NetworkStateManager.instance.getActiveNetworkInfo()?.let { "${it.typeName ?: ""}[${it.subtypeName ?: ""}]" }
            ?: ""
    }

    @JvmStatic
    fun getValidBandwidth(): Long {
        if (prefs.getString("network", "") != currentNetworkKey()) return 0
        // 21600000 ms is six hours; because of abs, a stored time more than six hours in the
        // future is also rejected.
        if (abs(System.currentTimeMillis() - prefs.getLong("test_time", 0)) > 21600000) return 0
        return getBandwidth()
    }

    @JvmStatic
    fun getBandwidth(): Long = prefs.getLong("bandwidth", 0)

    @JvmStatic
    fun setBandwidth(bps: Long) {
        // Each write stamps the time and the network key, so getValidBandwidth measures freshness
        // from this call.
        prefs.edit().putLong("bandwidth", bps)
            .putLong("test_time", System.currentTimeMillis())
            .putString("network", currentNetworkKey())
            .apply()
    }
}
