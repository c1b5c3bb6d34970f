/*
 * Looks up the application's ConnectivityManager on each call and returns its active network. It
 * returns null when there is no active network or the service is not a ConnectivityManager. Java
 * code reaches the object as NetworkStateManager.getInstance().
 */
package com.zy16163.cloudphone.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

/** The device's active network. */
object NetworkStateManager {
    @JvmStatic
    val instance: NetworkStateManager
        get() = this

    @Suppress("DEPRECATION")
    fun getActiveNetworkInfo(): NetworkInfo? =
        (MainThreadDispatcher.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
            ?.activeNetworkInfo
}
