/*
 * onCreate publishes the instance, applies the optional host override, then sets initialized.
 */
package com.zy16163.cloudphone.core

import android.app.Application
import com.zy16163.cloudphone.network.CGService

/**
 * 应用基类：提供构建信息（appComponent）。系统属性 cloudphone.host（如 "localhost:43210"）把服务端域名与上传域名指向这台机器。
 */
abstract class BaseApplication : Application() {

    abstract fun getAppConfig(): AppConfig

    val appComponent: AppConfig
        get() = getAppConfig()

    override fun onCreate() {
        super.onCreate()
        // Assigned first, before the domain overrides and the flag.
        instance = this
        // An unset or empty property changes nothing; otherwise the same value replaces all four
        // domains.
        System.getProperty("cloudphone.host")?.takeIf { it.isNotEmpty() }?.let {
            CGService.productServer.logicDomain = it
            CGService.productServer.h5Domain = it
            FilePickerUploader.uploadDomain = it
            FilePickerUploader.altUploadDomain = it
        }
        // Set last, so once it reads true the overrides are already applied.
        appComponent.isInitialized = true
    }

    companion object {
        @JvmStatic
        lateinit var instance: BaseApplication
            private set
    }
}
