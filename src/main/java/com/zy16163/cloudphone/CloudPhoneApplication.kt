/*
 * Boots the app for each process. attachBaseContext sets up the dispatcher, the preferences and
 * the process check, and onCreate then initializes routing everywhere before branching. The main
 * process registers feature plugins with ServiceLocator, tracks activities, and starts AppCore
 * only once privacy is agreed. Other processes get only session setup and, when needed, customer
 * service. AppConfig is built on first request and reused, and getResources passes resources
 * through ResourcesHelper when it is enabled.
 */
package com.zy16163.cloudphone

import android.content.Context
import android.content.res.Resources
import com.alibaba.android.arouter.routes.AppRoutes
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zy16163.cloudphone.commonui.view.refresh.RefreshHeader
import com.zy16163.cloudphone.core.AppConfig
import com.zy16163.cloudphone.core.AppInfo
import com.zy16163.cloudphone.core.BaseApplication
import com.zy16163.cloudphone.core.CGServiceRouterImpl
import com.zy16163.cloudphone.core.CGServiceRouterProvider
import com.zy16163.cloudphone.core.CoreInitializer
import com.zy16163.cloudphone.core.CustomerService
import com.zy16163.cloudphone.core.FCountFeature
import com.zy16163.cloudphone.core.FeatureFlags2
import com.zy16163.cloudphone.core.GamingSdkBridge
import com.zy16163.cloudphone.core.GuideFeature
import com.zy16163.cloudphone.core.LinkPlugin
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.core.PayTypeSelector
import com.zy16163.cloudphone.core.PermissionPlugin
import com.zy16163.cloudphone.core.SharedPrefs
import com.zy16163.cloudphone.core.PluginLifecycle
import com.zy16163.cloudphone.plugin.push.UiPushService
import com.scwang.smart.refresh.layout.api.RefreshHeader as RefreshHeaderView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.zy16163.cloudphone.core.AnalyticsTracker
import com.zy16163.cloudphone.core.ResourcesHelper
import com.alibaba.android.arouter.launcher.ARouter as Router
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SessionCleaner
import com.zy16163.cloudphone.core.SessionManager
import com.zy16163.cloudphone.core.UpgradePlugin
import com.zy16163.cloudphone.core.UploadFragment
import com.zy16163.cloudphone.core.WebBridge
import com.zy16163.cloudphone.core.WebBridgeProvider
import com.zy16163.cloudphone.core.YidunPlugin
import com.zy16163.cloudphone.db.ReportDataBase
import com.zy16163.cloudphone.plugin.account.PluginAccount
import com.zy16163.cloudphone.plugin.device.PluginDevice
import com.zy16163.cloudphone.plugin.setting.PluginSetting

class CloudPhoneApplication : BaseApplication() {

    private val TAG = "CloudPhoneApplication"
    private var isMainProcess = false
    private var appConfig: AppConfig? = null

    override fun getAppConfig(): AppConfig {
        // Built on the first call and cached; the later !! holds because this class only ever
        // assigns a non-null value.
        if (appConfig == null) {
            appConfig = AppConfig(
                "1.2.25",
                47,
                "com.zy16163.cloudphone",
                "release",
                false,
                false,
                "5e59c500",
                "",
                "1.2.25.1",
                null,
                "Release-124"
            )
        }
        return appConfig!!
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        initPlaceholder()
        MainThreadDispatcher.init(this)
        SharedPrefs.instance.init(this)
        // Stored because onCreate reads it to pick the init path; ResourcesHelper is set up only
        // in the main process.
        isMainProcess = CoreInitializer.isMainProcess()
        if (isMainProcess) {
            ResourcesHelper.init(this)
        }
        AppInfo.init(this)
    }

    override fun getResources(): Resources {
        val resources = super.getResources()
        // useCustomResources always returns false, so whenever the helper is enabled, applyDefault
        // is the path taken.
        if (ResourcesHelper.isEnabled()) {
            if (useCustomResources()) {
                ResourcesHelper.applyCustom(resources)
            } else {
                ResourcesHelper.applyDefault(resources)
            }
        }
        return resources
    }

    override fun onCreate() {
        super.onCreate()
        // Routing is set up in every process before the process-specific branch.
        initCommonSdk()
        if (isMainProcess) {
            initMainProcess()
        } else {
            initSecondaryProcess()
        }
    }

    private fun initPlaceholder() {
    }

    private fun useCustomResources(): Boolean {
        return false
    }

    private fun initCommonSdk() {
        // The debug and log switches are set before Router.init so that they apply to that
        // initialization.
        if (getAppConfig().isDebug()) {
            Router.openDebug()
            Router.openLog()
        }
        Router.init(this)
        AppRoutes.register(Router.getInstance())
    }

    private fun initSecondaryProcess() {
        val application = this
        SessionManager.init(application)
        // No plugins are registered here, so this process gets only session setup and, when
        // CoreInitializer reports a need, customer service.
        if (CoreInitializer.needsCustomerService()) {
            CustomerService.init(MainThreadDispatcher.getApplication())
        }
    }

    private fun initMainProcess() {
        // Must come before onPrivacyAgree below, which looks up PluginAccount, PayTypeSelector,
        // UploadFragment and FCountFeature in the locator. The first AppCore.instance access also
        // runs its companion init, which calls ServiceLocator.init after these registrations.
        registerPlugins()
        registerActivityLifecycleCallbacks(SessionCleaner)
        ReportDataBase.getInstance(this)
        // 隐私策略确认之前不应初始化 SDK
        if (FeatureFlags2.isPrivacyAgreed()) {
            AppCore.instance.onPrivacyAgree()
        }
        // Each SmartRefreshLayout without its own header gets one from createRefreshHeader.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context: Context, layout: RefreshLayout -> createRefreshHeader(context, layout) }
        registerJsBridgeFactory()
    }

    private fun registerPlugins() {
        val locator = ServiceLocator
        // 业务 Feature 注册
        locator.register("link", LinkPlugin::class.java)
        locator.register("account", PluginAccount::class.java)
        locator.register("setting", PluginSetting::class.java)
        locator.register("yidun", YidunPlugin::class.java)
        locator.register("report", AnalyticsTracker::class.java)
        locator.register("device", PluginDevice::class.java)
        locator.register("fcount", FCountFeature::class.java)
        locator.register("pay", PayTypeSelector::class.java)
        locator.register("upgrade", UpgradePlugin::class.java)
        locator.register("game", GamingSdkBridge::class.java)
        // AppCore fetches push through the "push" key, so its push calls reach the service
        // registered here.
        locator.register("push", UiPushService::class.java)
        locator.register("permission", PermissionPlugin::class.java)
        locator.register("file_manager", UploadFragment::class.java)
        locator.register("guide", GuideFeature::class.java)

        // These lookups run only after every key above is registered.
        locator[PluginLifecycle::class.java].init2(this)
        locator[CGServiceRouterProvider::class.java].setRouter(CGServiceRouterImpl())
    }

    private fun registerJsBridgeFactory() {
        WebBridgeProvider.register(JsBridgeFactory())
    }

    internal class JsBridgeFactory : WebBridgeProvider.Factory {
        /**
         * Returns a new JsBridgeDelegate on each call rather than sharing one.
         */
        override fun create(): WebBridge {
            return JsBridgeDelegate()
        }
    }

    companion object {
        /**
         * Kept in the companion so the header creator needs no application instance; each header
         * gets color_fbfbfc as its primary color.
         */
        private fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeaderView {
            val header = RefreshHeader(context)
            header.setPrimaryColorRes(R.color.color_fbfbfc)
            return header
        }
    }
}
