/*
 * Exposes version and platform facts without caching them. Each read goes to the AppConfig from
 * MainThreadDispatcher.getAppComponent(). init keeps a context for the object's lifetime.
 */
package com.zy16163.cloudphone.core

import android.content.Context
import android.content.pm.PackageManager

/**
 * 应用版本与平台信息，取自构建信息（[AppConfig]）。
 */
object AppInfo {
    /** 服务端区分客户端平台的编号：安卓手机端。 */
    private const val PLATFORM_ID = 2

    private var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        // Prefers the application context so no activity stays held. The passed context is kept
        // only when applicationContext is null.
        this.context = context.applicationContext ?: context
    }

    @JvmStatic
    val buildInfo: AppConfig
        get() = MainThreadDispatcher.getAppComponent()

    @JvmStatic
    fun getVersionName(): String = buildInfo.getVersionName()

    @JvmStatic
    fun getVersionCode(): Int = buildInfo.getVersionCode()

    /** 带构建号的完整版本名，如 1.2.25.1。 */
    @JvmStatic
    fun getFullVersionName(): String = buildInfo.getFullVersion()

    @JvmStatic
    fun platformId(): Int = PLATFORM_ID

    @JvmStatic
    fun isAppInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
