package com.zy16163.cloudphone.core

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleCoroutineScope

/**
 * 新手与运营引导（插件 "guide" 登记，实现为 plugin.guide.GuideService）。
 */
interface GuideFeature2 {
    /** 已登录时提示赠送的免费云机，确认后领取。 */
    fun checkNewUserFreeDeviceGuide(activity: Activity, lifecycleScope: LifecycleCoroutineScope)

    /** 打开新手介绍页（每个用户一次，forceShow 时总是打开）；不打开时调用 onFail。 */
    fun checkNewUserIntroGuide(activity: BaseActivity, forceShow: Boolean, onFail: (() -> Unit)?)

    /** 运营弹窗，关闭后再提示可用的优惠券。 */
    fun checkPopupGuide(activity: AppCompatActivity)

    /** 专属客服用户的提示弹窗。 */
    fun checkExclusiveUserGuide(activity: Activity, lifecycleScope: LifecycleCoroutineScope)
}
