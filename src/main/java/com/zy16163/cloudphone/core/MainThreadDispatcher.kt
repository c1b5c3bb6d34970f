/*
 * Runs work on the Android main thread, and can hold some of it back until the app is initialized.
 * init must run first, because it stores the Application and creates a Handler on the main looper,
 * and the getters throw through !! before that. Each run method executes the work inline when it
 * is already on the main thread, and otherwise posts it to that Handler. The Initialized variants
 * silently drop the work while the app component is not initialized.
 */
package com.zy16163.cloudphone.core

import android.app.Application
import android.os.Handler
import android.os.Looper

object MainThreadDispatcher {

    private val startTimeMillis = System.currentTimeMillis()

    fun invokeWhenInitialized(callback: () -> Unit) {
        if (getAppComponent().isInitialized) {
            callback()
        }
    }

    fun runWhenInitialized(runnable: Runnable) {
        if (getAppComponent().isInitialized) {
            if (Thread.currentThread() == Looper.getMainLooper().thread) {
                runnable.run()
            } else {
                getMainHandler().post { runnable.run() }
            }
        }
    }

    fun runOnMainThread(block: () -> Unit) {
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            block()
        } else {
            getMainHandler().post { block() }
        }
    }

    fun runRunnableOnMainThread(runnable: Runnable) {
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            runnable.run()
        } else {
            getMainHandler().post { runnable.run() }
        }
    }

    @Volatile
    private var application: Application? = null
    private var mainHandler: Handler? = null

    /**
     * Throws if init has not run yet or if the Application is not a BaseApplication.
     */
    fun getAppComponent() = (application as BaseApplication).appComponent

    fun getApplication() = application!!

    fun getMainHandler() = mainHandler!!

    fun init(application: Application) {
        this.application = application
        this.mainHandler = Handler(Looper.getMainLooper())
    }

}
