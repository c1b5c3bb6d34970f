package com.zy16163.cloudphone.core

import android.app.Application

/**
 * 需要在用户同意隐私政策后才初始化的第三方 SDK（由提供它的插件登记）。
 */
interface SdkInitializer {
    fun init(context: Application)
}
