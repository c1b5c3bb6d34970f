/*
 * Initialises the Unicorn SDK with a Glide-based image loader built on the application.
 */
package com.zy16163.cloudphone.core

import android.app.Application
import com.qiyukf.unicorn.api.Unicorn
import com.zy16163.cloudphone.plugin.qiyukf.GlideImageLoader

/**
 * 客服（七鱼）SDK 的初始化：主进程在同意隐私政策后调用，其他需要客服的进程启动时调用。
 */
object CustomerService {
    @JvmStatic
    fun init(application: Application) {
        Unicorn.init(GlideImageLoader(application))
    }
}
