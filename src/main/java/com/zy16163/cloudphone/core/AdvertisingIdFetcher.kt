/*
 * Looks up the device's Google advertising ID on a background thread and delivers it to waiting
 * callbacks. getAdvertisingId answers at once from a value stored in SharedPreferences; otherwise
 * startFetch opens those preferences and starts a thread running this Runnable. run first asks the
 * Play services client class by reflection, then binds the Play services identifier service and
 * reads the ID over Binder. notifyCallbacks stores the result, marks the fetcher initialized and
 * drains the shared callback list under the lock, so callbacks arriving later are no longer
 * queued.
 */
package com.zy16163.cloudphone.core

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.text.TextUtils
import java.lang.ref.WeakReference
import java.net.URLEncoder
import java.util.concurrent.LinkedBlockingQueue

/**
 * @suppress
 * to get GOOGLE ADvertising ID
 */
class AdvertisingIdFetcher private constructor(context: Context) : Runnable {
    /**
     * Weak so the fetch thread does not keep the context alive; run simply returns if it has been
     * collected.
     */
    private val contextRef = WeakReference(context)
    companion object {
        private var cachedAdId: String? = null
        // Once set by notifyCallbacks, registerCallback stops queuing callbacks.
        private var initialized = false
        private val lock = Any()
        private val callbacks = mutableListOf<AdIdCallback>()
        private var prefs: SharedPreferences? = null

        @SuppressLint("ApplySharedPref")
        private fun saveToPrefs(adId: String?) {
            // commit writes synchronously on the fetch thread; does nothing while prefs is still
            // null, before startFetch has run.
            prefs?.edit()?.putString("cached_gaid", adId)?.commit()
        }

        private fun registerCallback(cb: AdIdCallback?): String? {
            cb?.let {
                synchronized(lock) {
                    if (!initialized) {
                        callbacks.add(it)
                    }
                }
            }
            // The returned value comes from preferences, not from cachedAdId.
            return getCachedAdId()
        }

        private fun notifyCallbacks(adId: String?) {
            saveToPrefs(adId)
            // Copies and clears the list under the lock, then invokes outside it, so callbacks run
            // without holding the lock.
            val toNotify = synchronized(lock) {
                initialized = true
                cachedAdId = adId
                callbacks.toList().also { callbacks.clear() }
            }
            toNotify.forEach { it.onResult(adId) }
        }

        private class CallbackWrapper(private val cb: AdIdCallback) : AdIdCallback {
            override fun onResult(adId: String?) {
                cb.onResult(adId)
            }
        }

        fun getCachedAdId(): String? = prefs?.getString("cached_gaid", null)

        // On the very first call prefs is null, so the lookup yields null and a fetch starts; the
        // wrapped callback is then answered on the fetch thread.
        fun getAdvertisingId(context: Context, cb: AdIdCallback) {
            val id = registerCallback(CallbackWrapper(cb))
            if (!id.isNullOrBlank()) {
                cb.onResult(id)
            } else {
                startFetch(context)
            }
        }

        fun startFetch(context: Context) {
            val task = AdvertisingIdFetcher(context)
            val fetchThread = Thread(task)
            // Assigned before the thread starts, so saveToPrefs in that thread finds it set.
            if (prefs == null) {
                prefs = context.getSharedPreferences("com_netease_gdpp_oaid_gaid", Context.MODE_PRIVATE)
            }
            fetchThread.start()
        }
    }

    private fun fetchViaReflection(context: Context): String? {
        // last value obtained; returned as is when a later step fails
        var result: String? = null
        return try {
            val clientCls = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
            val m1 = clientCls.getDeclaredMethod("getAdvertisingIdInfo", Context::class.java)
            val info = m1.invoke(null, context)
            val infoCls = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient\$Info")
            val getId = infoCls.getDeclaredMethod("getId")
            // A null ID makes this cast throw, which the catch turns into a null result.
            val idRaw = getId.invoke(info) as String
            result = idRaw
            result = URLEncoder.encode(idRaw, "UTF-8")
            val isTracking = infoCls.getDeclaredMethod("isLimitAdTrackingEnabled").invoke(info) as Boolean
            // With limited ad tracking an empty string is returned; run treats it as blank and
            // falls back to the service.
            if (isTracking) "" else result
        } catch (e: Throwable) {
            e.printStackTrace()
            // If only the encoding step throws, the raw unencoded ID is returned.
            result
        }
    }

    private class AdServiceConnection : ServiceConnection {
        private var waitingBinder = false
        /**
         * Capacity one: a single binder is handed from the connection callback to the waiting
         * thread.
         */
        private val binders = LinkedBlockingQueue<IBinder>(1)

        fun takeBinder(): IBinder {
            // Allowed once per connection; take blocks until onServiceConnected delivers, so it
            // must be called off the main thread, where Android delivers that callback.
            check(!waitingBinder)
            waitingBinder = true
            return binders.take()
        }

        override fun onServiceConnected(componentName: ComponentName, binder: IBinder) {
            try {
                binders.put(binder)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            // do nothing
        }
    }

    private class AdIdServiceProxy(
        private val binder: IBinder) : IInterface {
        fun getAdvertisingId(): String? {
            val parcelDataIn = Parcel.obtain()
            val parcelDataOut = Parcel.obtain()
            var advertisingId: String? = null
            var isLAT = false
            try {
                parcelDataIn.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                // The reply to the first transaction is read as the ID string, the reply to the
                // second as an int flag where non-zero means limited tracking.
                binder.transact(1, parcelDataIn, parcelDataOut, 0)
                parcelDataOut.readException()
                advertisingId = parcelDataOut.readString()

                parcelDataIn.writeInt(0)
                binder.transact(2, parcelDataIn, parcelDataOut, 0)
                parcelDataOut.readException()
                isLAT = parcelDataOut.readInt() != 0

            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            } finally {
                parcelDataOut.recycle()
                parcelDataIn.recycle()
            }
            // Null when the ID is empty, tracking is limited, or a transaction threw before the ID
            // was read.
            return if (TextUtils.isEmpty(advertisingId) || isLAT) null else advertisingId
        }

        override fun asBinder(): IBinder {
            return binder
        }
    }

    private fun fetchFromGmsService(context: Context): String? {
        val connection = AdServiceConnection()
        val intent = Intent("com.google.android.gms.ads.identifier.service.START")
        intent.setPackage("com.google.android.gms")
        try {
            val bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
            if (bound) {
                try {
                    val proxy = AdIdServiceProxy(connection.takeBinder())
                    return proxy.getAdvertisingId()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                } finally {
                    // Unbinds after the read whether it succeeded or threw.
                    context.unbindService(connection)
                }
            }
        } catch (ignored: Throwable) {
            // skip
        }
        return null
    }

    override fun run() {
        val ctx = contextRef.get() ?: return
        // The reflection result is URL-encoded, while the service path returns the ID as read.
        val gaid = fetchViaReflection(ctx).takeIf { !it.isNullOrBlank() } ?: fetchFromGmsService(ctx)
        notifyCallbacks(gaid)
    }
}
