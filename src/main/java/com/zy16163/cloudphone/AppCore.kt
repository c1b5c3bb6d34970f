/*
 * Coordinates app-wide account, push and analytics state through one AppCore object that is handed
 * to both ServiceLocator and EventBus. After privacy consent, onPrivacyAgree starts the core and
 * either restores a stored login or binds anonymous request headers. It then starts the SDKs and
 * the remote config sync. Account callbacks switch the locator's bound headers, push and analytics
 * between logged-in and logged-out modes, and lifecycle and network events restart push for
 * logged-in users. The shared lastBackgroundTime lets a return after more than a minute in the
 * background be broadcast as AppForegroundEvent.
 */
package com.zy16163.cloudphone

import android.text.TextUtils
import com.zy16163.cloudphone.core.AccountCallback
import com.zy16163.cloudphone.core.AccountProvider
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.AppForegroundEvent
import com.zy16163.cloudphone.core.CoreInitializer
import com.zy16163.cloudphone.core.CustomerService
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.FCountFeature
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.LoginSuccessEvent
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.core.NetworkCallback
import com.zy16163.cloudphone.core.PayTypeSelector
import com.zy16163.cloudphone.core.SharedPrefs
import com.zy16163.cloudphone.core.PushManager
import com.zy16163.cloudphone.core.QiyukfPlugin
import com.zy16163.cloudphone.core.RemoteConfig
import com.zy16163.cloudphone.core.SdkInitializer
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SessionManager
import org.greenrobot.eventbus.Subscribe
import com.zy16163.cloudphone.core.ThreadPools
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.UploadFragment
import com.zy16163.cloudphone.lifecycle.LifecycleEvent
import com.zy16163.cloudphone.plugin.account.PluginAccount
import com.zy16163.cloudphone.utils.StorageUtil
import org.greenrobot.eventbus.ThreadMode

class AppCore private constructor() : NetworkCallback, AccountCallback {
    companion object {
        private val TAG = "AppCore"
        /**
         * Zero means no APP_BACKGROUND event has been seen yet. It is set on each background and
         * never reset, so each foreground measures from the latest one.
         */
        private var lastBackgroundTime: Long = 0L
        val instance = AppCore()

        /**
         * Runs on first access to the companion, after instance above is assigned; placing this
         * block above that declaration would pass null to the registrations.
         */
        init {
            ServiceLocator.register(instance)
            ServiceLocator.init()
            EventBus.getDefault().register(instance)
        }
    }

    /**
     * Leaves logged-in mode: the locator is rebound with plain request headers instead of auth
     * headers, and push, the thread-pool queues and analytics are shut down.
     */
    override fun onLoggedOut() {
        val locator = ServiceLocator
        ServiceLocator.bindAccount(locator[AccountProvider::class.java].getRequestHeaders(), locator[AccountProvider::class.java].getEncryptInfo())
        ServiceLocator.getService("push", PushManager::class.java).stop()
        SessionManager.setUserId(null)
        ThreadPools.clearQueues()
        locator[Analytics3::class.java].stop()
    }

    /**
     * Reverse of onLoggedOut: the user id is stored first, then auth headers replace the request
     * headers and push and analytics start again.
     */
    override fun onUserSwitched(userId: String) {
        SessionManager.setUserId(userId)
        val locator = ServiceLocator
        ServiceLocator.bindAccount(locator[AccountProvider::class.java].getAuthHeaders(), locator[AccountProvider::class.java].getEncryptInfo())
        ServiceLocator.getService("push", PushManager::class.java).restartLocal()
        locator[Analytics3::class.java].start()
    }

    fun onPrivacyAgree() {
        // Exceptions from CoreInitializer are only logged, so the rest of startup still runs.
        initCoreSafely()
        val application = MainThreadDispatcher.getApplication()
        SessionManager.init(application)
        val userId = SharedPrefs.instance.section("user").getString("uid")
        ServiceLocator.setErrorHandler { code, msg -> BizErrorHandler.handleBizError(code, msg) }
        val locator = ServiceLocator
        // Set before the login branch below, so this object is the account callback by the time
        // doLogin runs.
        locator[PluginAccount::class.java].setAccountCallback(this)
        locator[PayTypeSelector::class.java]
        locator[UploadFragment::class.java]
        // A stored uid restores the session; with none, requests are bound with request headers
        // and no encrypt info.
        if (!TextUtils.isEmpty(userId)) {
            locator[PluginAccount::class.java].doLogin()
        } else {
            ServiceLocator.bindAccount(locator[AccountProvider::class.java].getRequestHeaders(), null)
        }
        locator[SdkInitializer::class.java].init(application)
        locator[FCountFeature::class.java].init(application)
        locator[RemoteConfig::class.java].syncGroups(RemoteConfig.GROUP_DEVICE_CHANGE,
            RemoteConfig.GROUP_BATCH_OPERATION, RemoteConfig.GROUP_PURCHASE,
            RemoteConfig.GROUP_DEVICE_AUTHORIZE, RemoteConfig.GROUP_QUICK_RESET,
            RemoteConfig.GROUP_DEVICE_DETAIL,
            RemoteConfig.GROUP_ABOUT)
        locator[Analytics3::class.java].trackAction("open")
        CustomerService.init(application)
        locator.register("qiyukf", QiyukfPlugin::class.java)
        StorageUtil.clearImageCache()
    }

    fun initCoreSafely() {
        try {
            CoreInitializer.init()
        } catch (e: Exception) {
            Logger2.warn(e)
        }
    }

    /**
     * Uses EventBus's default thread mode, so this runs on whichever thread posts the
     * LifecycleEvent.
     */
    @Subscribe
    fun on(event: LifecycleEvent) {
        Logger2.debug(TAG, "event $event")
        if (event.type === LifecycleEvent.EventType.APP_FOREGROUND) {
            if (ServiceLocator[AccountProvider::class.java].isLoggedIn()) {
                Logger2.debug(TAG, "on app foreground, restart push")
                ServiceLocator.getService("push", PushManager::class.java).restartLocal()
            }
            // 从后台返回且离开超过一分钟时发送通知
            if (lastBackgroundTime != 0L) {
                val delta = System.currentTimeMillis() - lastBackgroundTime
                // The check is strictly over 60,000 ms. A background at t and a return at t +
                // 90,000 gives delta 90000, a "90s" toast in debug mode and one
                // AppForegroundEvent; exactly 60,000 posts nothing.
                if (delta > 60000) {
                    if (MainThreadDispatcher.getAppComponent().isDebugMode()) {
                        ToastUtils.showToastText("应用长时间位于后台, " + delta / 1000 + "s")
                    }
                    EventBus.getDefault().post(AppForegroundEvent())
                }
            }
        } else if (event.type === LifecycleEvent.EventType.APP_BACKGROUND) {
            lastBackgroundTime = System.currentTimeMillis()
        }
    }

    /**
     * Push restarts on a network change only while logged in; a logged-out session leaves push as
     * onLoggedOut left it.
     */
    override fun onNetworkChanged() {
        Logger2.debug(TAG, "on network changed")
        if (ServiceLocator[AccountProvider::class.java].isLoggedIn()) {
            Logger2.debug(TAG, "on network changed, restart push")
            ServiceLocator.getService("push", PushManager::class.java).restartLocal()
        }
    }

    /**
     * Delivered on the main thread; every LoginSuccessEvent starts analytics, as onUserSwitched
     * also does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoUpdate(event: LoginSuccessEvent) {
        val locator = ServiceLocator
        locator[Analytics3::class.java].start()
    }
}
