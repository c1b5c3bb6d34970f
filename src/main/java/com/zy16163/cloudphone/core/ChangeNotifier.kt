/*
 * Fans out one ServiceLocator network callback to many listeners, joining ServiceLocator only on
 * the first register.
 */
package com.zy16163.cloudphone.core

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells its listeners when the network changes; it listens through [ServiceLocator]'s network
 * callbacks from the first registration on.
 */
object ChangeNotifier : NetworkCallback {
    /** Told on every network change. */
    fun interface Listener {
        fun onChanged()
    }

    /**
     * Copy-on-write lets a listener unregister itself during onNetworkChanged without breaking the
     * loop.
     */
    private val listeners = CopyOnWriteArrayList<Listener>()

    @Volatile
    private var registered = false

    @JvmStatic
    fun register(listener: Listener) {
        // Once registered with ServiceLocator, the object stays registered after the last listener
        // leaves.
        if (!registered) {
            registered = true
            ServiceLocator.register(this)
        }
        // addIfAbsent keeps a listener that is added twice from being told twice.
        listeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun unregister(listener: Listener) {
        listeners.remove(listener)
    }

    override fun onNetworkChanged() {
        listeners.forEach { it.onChanged() }
    }
}
