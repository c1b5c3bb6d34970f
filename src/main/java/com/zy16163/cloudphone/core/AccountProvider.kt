/*
 * Declares what the rest of the app may ask of the current account: login state and actions,
 * headers for requests, encryption details and profile fields. Profile fetches come in two forms.
 * fetchUserInfo and fetchExclusiveUserInfo launch in a given LifecycleCoroutineScope and answer
 * through optional callbacks that default to null. fetchAccountInfo instead suspends and returns
 * an ApiResult holding text.
 */
package com.zy16163.cloudphone.core

import androidx.lifecycle.LifecycleCoroutineScope
import com.zy16163.cloudphone.api.account.data.ExclusiveUserInfo
import com.zy16163.cloudphone.api.account.data.UserInfoResponse

/**
 * 当前账号：登录状态、请求头、用户信息（由 "account" 插件提供）。
 */
interface AccountProvider {
    fun addCallback(v: AccountCallback, supplyLoginIfLoggedIn: Boolean = false)
    fun getRequestHeaders(): Map<String, String>
    fun getAuthHeaders(): Map<String, String>
    fun getEncryptInfo(): EncryptInfo?
    fun doLogin()
    fun doLogout()
    fun isLoggedIn(): Boolean
    fun getToken(): String
    fun getUid(): String
    fun getPhone(): String
    fun getNickname(): String
    fun getRegisterTime(): Long
    fun getUserType(): String
    fun getEncryptKey(): String
    fun getAmount(): Double
    fun isNewUserFreeDevice(): Boolean
    fun isNewUserFreeDeviceAccount(): Boolean
    fun isExclusiveUser(): Boolean

    /** 使用 v2 版本的配置与资源接口。 */
    fun isV2(): Boolean

    fun fetchUserInfo(
        scope: LifecycleCoroutineScope,
        success: SuccessCallback<UserInfoResponse>? = null,
        fail: ErrorCallback? = null
    )

    fun fetchExclusiveUserInfo(
        scope: LifecycleCoroutineScope,
        success: SuccessCallback<ExclusiveUserInfo>? = null,
        fail: ErrorCallback? = null
    )

    suspend fun fetchAccountInfo(): ApiResult<String>
}
