/*
 * The first call to start registers one receiver for connectivity broadcasts on the application,
 * and later calls do nothing. On each broadcast the receiver asks ConnectivityManager whether the
 * active network is connected. It then tells every callback from ServiceLocator that the network
 * changed, followed by either onConnected or onDisconnected.
 */
package com.zy16163.cloudphone.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

/**
 * 监听网络连接变化，通知 [ServiceLocator] 中登记的 [NetworkCallback]。
 */
object NetworkMonitor {
    @Volatile
    private var started = false

    @JvmStatic
    val instance: NetworkMonitor
        get() = this

    @JvmStatic
    fun start() {
        if (started) return
        started = true
        val app = MainThreadDispatcher.getApplication()
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The state is read once per broadcast, so every callback sees the same answer.
                val connected = isConnected(context)
                ServiceLocator.networkCallbacks().forEach {
                    it.onNetworkChanged()
                    if (connected) it.onConnected() else it.onDisconnected()
                }
            }
        }, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    @JvmStatic
    fun isConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Having no active network and having one that is not connected both give false.
        return cm.activeNetworkInfo?.isConnected == true
    }
}
