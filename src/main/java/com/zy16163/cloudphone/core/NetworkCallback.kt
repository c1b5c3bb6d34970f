/*
 * A listener for network changes where every method defaults to a no-op, so implementers override
 * only the events they need.
 */
package com.zy16163.cloudphone.core

interface NetworkCallback {
    fun onNetworkChanged() = Unit
    fun onDisconnected() = Unit
    fun onConnected() = Unit
    fun onRefresh() = Unit
}
