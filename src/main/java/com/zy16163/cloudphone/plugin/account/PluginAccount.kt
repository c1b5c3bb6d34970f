/*
 * Acts as the account provider: it keeps the current user's profile in the "user" SharedPrefs
 * group, reads it back through getters, builds request and auth headers, and passes login and
 * logout events on to listeners. doLogin reads the stored uid and, if one is present, tells the
 * single accountCallback and then each callback in the list. doLogout tells them the user has
 * left, clears the cached groups and empties the holder. fetchUserInfo and fetchExclusiveUserInfo
 * refresh the stored fields from the network. userInfoHolder stays null until register runs, so
 * the holder updates before that are skipped by the safe calls.
 */
package com.zy16163.cloudphone.plugin.account

import android.text.TextUtils
import androidx.lifecycle.LifecycleCoroutineScope
import com.zy16163.cloudphone.api.account.data.ExclusiveUserInfo
import com.zy16163.cloudphone.api.account.data.UserInfoResponse
import com.zy16163.cloudphone.core.AccountApi
import com.zy16163.cloudphone.core.AccountCallback
import com.zy16163.cloudphone.core.AccountProvider
import com.zy16163.cloudphone.core.AccountService
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.BasePlugin
import com.zy16163.cloudphone.core.DeviceInfo2
import com.zy16163.cloudphone.core.EncryptInfo
import com.zy16163.cloudphone.core.ErrorCallback
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.LoginSuccessEvent
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SharedPrefs
import com.zy16163.cloudphone.core.SuccessCallback
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.UserInfoHolder
import com.zy16163.cloudphone.core.AppInfo
import com.zy16163.cloudphone.plugin.account.service.AccountHttpService
import com.zy16163.cloudphone.utils.ApkChannelUtil
import java.util.LinkedList

internal class PluginAccount : BasePlugin(), AccountProvider {

    private var userInfoHolder: UserInfoHolder? = null
    private var accountHttpService: AccountHttpService? = null
    private var accountCallback: AccountCallback? = null
    private val tag = "PluginAccount"

    /**
     * Set by notifyLogin and cleared at the end of notifyLogout, so listeners hear about a login
     * only once. This is separate from isLoggedIn, which only checks for a stored uid.
     */
    @Volatile
    private var loggedIn = false

    /**
     * Only one such callback is kept, and a new one replaces the old. doLogin and doLogout call it
     * before the list, and call it on every doLogin, even when notifyLogin skips the list.
     */
    fun setAccountCallback(callback: AccountCallback) {
        this.accountCallback = callback
    }

    private val callbacks = LinkedList<AccountCallback>()

    /**
     * Callbacks run on this copy outside the lock, so a callback that calls addCallback does not
     * change the list while it is being iterated.
     */
    private fun copyCallbacks(): List<AccountCallback> {
        synchronized(callbacks) {
            return ArrayList(callbacks)
        }
    }

    /**
     * Duplicates are dropped using equals through contains. When the caller asks for it and a
     * login has already happened, onUserSwitched is posted to the main handler. The uid is read
     * when the post runs, not when the callback is added.
     */
    override fun addCallback(v: AccountCallback, supplyLoginIfLoggedIn: Boolean) {
        synchronized(callbacks) {
            if(!callbacks.contains(v)) {
                callbacks.add(v)
                if(supplyLoginIfLoggedIn && loggedIn) {
                    MainThreadDispatcher.getMainHandler().post {
                        Logger2.info(tag, "supply accountLogin for $v")
                        v.onUserSwitched(getUid())
                    }
                }
            }
        }
    }

    private fun notifyLogin(uid: String) {
        // Example: two doLogin calls in a row notify the list only on the first call; the second
        // returns here until notifyLogout resets the flag.
        if(loggedIn) {
            return
        }
        Logger2.info(tag, "account login")
        loggedIn = true

        copyCallbacks().forEach {
            it.onUserSwitched(uid)
        }
    }

    private fun notifyLogout() {
        Logger2.info(tag, "account logout")
        userInfoHolder?.set(null)
        clearUserCache()
        copyCallbacks().forEach {
            it.onLoggedOut()
        }
        // The flag is reset only after every listener has received onLoggedOut.
        loggedIn = false
    }

    /**
     * 清除用户缓存
     */
    private fun clearUserCache() {
        // Clearing this group removes uid and token, so isLoggedIn, getUid and getToken report
        // logged out afterwards.
        val user = SharedPrefs.forGroup("user")
        user.clear()

        SharedPrefs.forGroup("play_menu").apply {
            clear()
        }
    }

    /**
     * Only profile fields are written here. The token, encrypt and new_user_free_device keys are
     * left as they were.
     */
    private fun saveUserInfo(response: UserInfoResponse) {
        val user = SharedPrefs.forGroup("user")
        user.putBoolean("debug", response.isDebug)
        user.putString("uid", response.userId)
        user.putString("nickname", response.nickname)
        user.putString("phone", response.phone)
        user.putLong("register_time", response.registerTime)
        user.putString("user_type", response.userType)
        user.putDouble("amount", response.amount)
        user.putBoolean("is_exclusive", response.isExclusiveUser)
    }

    /**
     * A new HashMap is built on each call, and the channel is sent under two header names.
     */
    override fun getRequestHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        val channel = ApkChannelUtil.getCurrentChannel()
        headers["User-Agent"] = DeviceInfo2.getNativeUserAgent()
        headers["X-Platform"] = AppInfo.platformId().toString()//平台
        headers["X-Ver"] = AppInfo.getVersionCode().toString()//版本号
        headers["X-Channel"] = channel //渠道
        headers["X-Source-Type"] = channel //渠道
        return headers
    }

    override fun doLogin() {
        val uid = SharedPrefs.forGroup("user").getString("uid")
        Logger2.info(tag, "doLogin $uid")
        if(!TextUtils.isEmpty(uid)) {
            accountCallback?.onUserSwitched(uid!!)
            notifyLogin(uid!!)
        }
    }

    override fun doLogout() {
        Logger2.info(tag, "doLogout")
        accountCallback?.onLoggedOut()
        notifyLogout()
    }

    override fun getToken(): String {
        return SharedPrefs.forGroup("user").getString("token") ?: ""
    }

    override fun getUid(): String {
        return SharedPrefs.forGroup("user").getString("uid") ?: ""
    }

    /**
     * Depends only on the stored uid, so it can be true after a restart before doLogin has set the
     * loggedIn flag.
     */
    override fun isLoggedIn(): Boolean {
        val uid = SharedPrefs.forGroup("user").getString("uid")
        return !uid.isNullOrEmpty()
    }

    override fun getPhone(): String {
        return SharedPrefs.forGroup("user").getString("phone") ?: ""
    }

    override fun getNickname(): String {
        return SharedPrefs.forGroup("user").getString("nickname") ?: ""
    }

    override fun isV2(): Boolean = true

    /**
     * The cast succeeds because getRequestHeaders builds a HashMap, so Authorization is added to
     * that same map before it is returned.
     */
    override fun getAuthHeaders(): Map<String, String> {
        val headers = getRequestHeaders()
        val map = headers as? HashMap<String, String>
        if(map != null) {
            map["Authorization"] = "Bearer ${SharedPrefs.forGroup("user").getString("token")}"
        }
        return headers
    }

    override fun getRegisterTime(): Long {
        return SharedPrefs.forGroup("user").getLong("register_time", 0L)
    }

    override fun getUserType(): String {
        return SharedPrefs.forGroup("user").getString("user_type") ?: ""
    }

    override fun getEncryptKey(): String {
        return SharedPrefs.forGroup("user").getString("encrypt") ?: ""
    }

    /**
     * An empty or missing stored value gives null. Otherwise one cached EncryptInfo is reused, and
     * its encrypt field is overwritten on every call.
     */
    override fun getEncryptInfo(): EncryptInfo? {
        val str = SharedPrefs.forGroup("user").getString("encrypt", "")
        if(TextUtils.isEmpty(str)) {
            return null
        }
        if(encryptInfo == null) {
            encryptInfo = EncryptInfo()
        }
        encryptInfo!!.encrypt = str
        return encryptInfo
    }

    private var encryptInfo: EncryptInfo? = null

    override fun getAmount(): Double {
        return SharedPrefs.forGroup("user").getDouble("amount", 0.0)
    }

    override fun fetchUserInfo(
        scope: LifecycleCoroutineScope,
        success: SuccessCallback<UserInfoResponse>?,
        fail: ErrorCallback?
    ) {
        // On success, the holder and prefs are updated first, then the caller's callback runs,
        // then LoginSuccessEvent is posted. Failures go to fail unchanged.
        ServiceLocator.getService("account", AccountHttpService::class.java)
            .getMyUserInfo(scope, success = {
                userInfoHolder?.set(it)
                saveUserInfo(it)
                success?.onSuccess(it)
                EventBus.getDefault().post(LoginSuccessEvent())
            }, fail = fail)
    }

    /**
     * Phone and uid come from prefs, so both are empty strings when no user is stored.
     */
    override suspend fun fetchAccountInfo(): ApiResult<String> {
        val userSpec = mapOf<String, Any?>(
            "is_urs" to false,
            "account_type" to "mobile",
            "mobile" to getPhone(),
            "realname_status" to false
        )
        return ServiceLocator.getService(AccountApi::class.java).getProductLink(mapOf(
            "link_data" to mapOf(
                "product" to "a29cm",
                "user" to mapOf(
                    "user_id" to getUid(),
                    "spec" to userSpec
                ),
                "platform" to "android"
            )
        ))
    }

    override fun isNewUserFreeDevice(): Boolean {
        return SharedPrefs.forGroup("user").getBoolean("new_user_free_device", false)
    }

    override fun isNewUserFreeDeviceAccount(): Boolean {
        return SharedPrefs.forGroup("user").getBoolean("new_user_free_device_account", false)
    }

    override fun isExclusiveUser(): Boolean {
        return SharedPrefs.forGroup("user").getBoolean("is_exclusive", false)
    }

    override fun fetchExclusiveUserInfo(
        scope: LifecycleCoroutineScope,
        success: SuccessCallback<ExclusiveUserInfo>?,
        fail: ErrorCallback?
    ) {
        // The request starts only once the lifecycle reaches at least CREATED. On success only
        // is_exclusive is saved. Both error branches show a toast with the message and then pass
        // the code and message to fail.
        scope.launchWhenCreated {
            when (val result = ServiceLocator.getService(AccountApi::class.java).getExclusiveCustomerService()) {
                is ApiResult.Success -> {
                    val data = result.data
                    SharedPrefs.forGroup("user").putBoolean("is_exclusive", data.isExclusiveUser)
                    success?.onSuccess(data)
                }

                is ApiResult.ErrorResult -> {
                    val code = ApiErrorHelper.getErrorCode(result)
                    val msg = ApiErrorHelper.getErrorMessage(result)
                    ToastUtils.showToastText(msg)
                    fail?.onResult(code, msg)
                }

                is ApiResult.Failure -> {
                    val code = result.code
                    val msg = result.message
                    ToastUtils.showToastText(msg)
                    fail?.onResult(code, msg)
                }
            }
        }
    }

    /**
     * The instances are created here and registered under their service interfaces. userInfoHolder
     * is published as the AccountService.
     */
    override fun register() {
        accountHttpService = AccountHttpService()
        userInfoHolder = UserInfoHolder()
        registerService(AccountHttpService::class.java, accountHttpService!!)
        registerService(AccountService::class.java, userInfoHolder!!)
    }
}
