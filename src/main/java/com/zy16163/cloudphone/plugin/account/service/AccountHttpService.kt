package com.zy16163.cloudphone.plugin.account.service

import androidx.lifecycle.LifecycleCoroutineScope
import com.zy16163.cloudphone.api.account.data.UserInfoResponse
import com.zy16163.cloudphone.core.AccountApi
import com.zy16163.cloudphone.core.AdvertiseIds
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.DeviceInfo2
import com.zy16163.cloudphone.core.ErrorCallback
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.PluginLifecycle
import com.zy16163.cloudphone.core.Preferences
import com.zy16163.cloudphone.core.ServiceLocatorHolder
import com.zy16163.cloudphone.core.ServiceRegistryHolder
import com.zy16163.cloudphone.core.SmooAccountService
import com.zy16163.cloudphone.core.StringRes2
import com.zy16163.cloudphone.core.SuccessCallback
import com.zy16163.cloudphone.core.dispatch
import com.zy16163.cloudphone.core.errorCode
import com.zy16163.cloudphone.core.errorMessage
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.core.optStringOr
import com.zy16163.cloudphone.plugin.account.PluginAccount
import org.json.JSONObject

class AccountHttpService : SmooAccountService.Listener {
	private val logTag = "AccountHttpService"

	override fun release() {
		SmooAccountService.Listener.DEFAULT.onRelease(this)
	}

	fun loginByVerifyCode(
		lifecycleCoroutineScope: LifecycleCoroutineScope,
		phoneNumber: String,
		verifyCode: String,
		cancelDeletingAccount: Boolean,
		success: SuccessCallback<String>?,
		fail: ErrorCallback?
	) {
		// Empty input returns without launching anything, so neither success nor fail is ever
		// called for it.
		if (phoneNumber.isEmpty() || verifyCode.isEmpty()) return

		// Work is tied to the given lifecycle scope; if that scope ends before the request
		// finishes, no callback runs.
		lifecycleCoroutineScope.c {
			val extra = hashMapOf<String, Any?>()
			extra["advertise"] = AdvertiseIds.get()

			val result = ServiceRegistryHolder
				.get(AccountApi::class.java)
				.login(
					mapOf(
						"auth_method" to "phone-captcha",
						"ctcode" to "86",
						"phone" to phoneNumber,
						"captcha" to verifyCode,
						"device_info" to DeviceInfo2.getDeviceInfo(),
						"negotiate_manually" to true,
						"remove_canceling" to cancelDeletingAccount,
						"extra" to extra
					)
				)

			if (result is ApiResult.Failure) {
				val code = result.code()
				val msg = result.message()
				Logger2.warn(logTag, "login failed, code $code, msg $$msg")
				fail?.onError(code, msg)
				return@c
			} else if (result is ApiResult.ErrorResult) {
				val code = result.errorCode()
				val msg = result.errorMessage()
				Logger2.warn(logTag, "login failed, code $code, msg $$msg")
				fail?.onError(code, msg)
				return@c
			}

			// Every non-success result returned above, so this cast only sees ApiResult.Success
			// here.
			val resultStr = (result as ApiResult.Success).data()

			try {
				val plugin = ServiceLocatorHolder.get(PluginAccount::class.java)
				// Stored credentials and the onLogin call happen only when no session is active
				// yet; success is reported either way, so a login that finishes after another one
				// leaves the existing session untouched.
				if (!plugin.isLoggedIn) {
					val json = JSONObject(resultStr)
					// Missing fields fall back to empty strings, 0 or false, so a response without
					// user_id still stores "" as uid and calls onLogin.
					val userId = json.optStringOr("user_id", "")
					val token = json.optStringOr("token", "")
					val encrypt = json.optStringOr("encrypt", "")
					val registerTime = json.optLong("create_time", 0)
					val newUserFreeDevice = json.optBoolean("channel_device", false)
					val debug = json.optBoolean("debug", false)
					Logger2.debug(logTag, "userId $userId")
					val userPref = Preferences.get("user")
					userPref.putString("uid", userId)
					userPref.putString("token", token)
					userPref.putString("encrypt", encrypt)
					userPref.putLong("register_time", registerTime)
					userPref.putBoolean("new_user_free_device", newUserFreeDevice)
					// The same channel_device flag is written under two keys; both keep an
					// identical value after every login through this class.
					userPref.putBoolean(
						"new_user_free_device_account",
						newUserFreeDevice
					)
					// onLogin runs after all preference writes, so listeners that read the "user"
					// preferences see the new uid, token and encrypt values.
					ServiceLocatorHolder.get(PluginLifecycle::class.java)
						.onLogin(userId, token, encrypt, debug)
				}

				success?.onSuccess(resultStr)
			} catch (e: Exception) {
				Logger2.error(logTag, e)
				fail?.onError(9003, StringRes2.unknownError.getStringRes())
			}
		}
	}

	fun quickLogin(
		lifecycleCoroutineScope: LifecycleCoroutineScope,
		YDToken: String,
		accessCode: String,
		cancelDeletingAccount: Boolean,
		success: SuccessCallback<String>?,
		fail: ErrorCallback?
	) {
		Logger2.debug(logTag, "quick login")
		// Same silent return as verify-code login: no callback fires when either value is empty.
		if (YDToken.isEmpty() || accessCode.isEmpty()) return

		lifecycleCoroutineScope.c {
			val extra = hashMapOf<String, Any?>()
			extra["advertise"] = AdvertiseIds.get()

			val result = ServiceRegistryHolder
				.get(AccountApi::class.java)
				.login(
					mapOf(
						"auth_method" to "phone-captcha",
						"ctcode" to "86",
						"yidun_token" to YDToken,
						"yidun_access_code" to accessCode,
						"device_info" to DeviceInfo2.getDeviceInfo(),
						"negotiate_manually" to true,
						"remove_canceling" to cancelDeletingAccount,
						"extra" to extra
					)
				)

			if (result is ApiResult.Failure) {
				val code = result.code()
				val msg = result.message()
				Logger2.warn(logTag, "login failed, code $code, msg $msg")
				fail?.onError(code, msg)
				return@c
			} else if (result is ApiResult.ErrorResult) {
				val code = result.errorCode()
				val msg = result.errorMessage()
				Logger2.warn(logTag, "login failed, code $code, msg $msg")
				fail?.onError(code, msg)
				return@c
			}

			val resultStr = (result as ApiResult.Success).data()

			try {
				if (!ServiceLocatorHolder.get(PluginAccount::class.java).isLoggedIn) {
					val json = JSONObject(resultStr)
					val userId = json.optStringOr("user_id", "")
					val token = json.optStringOr("token", "")
					val encrypt = json.optStringOr("encrypt", "")
					// This path reads "register_time" from the response, while loginByVerifyCode
					// reads "create_time"; both are stored under the same "register_time"
					// preference key.
					val registerTime = json.optLong("register_time", 0)
					val phone = json.optStringOr("phone", "")
					val newUserFreeDevice = json.optBoolean("channel_device", false)
					val debug = json.optBoolean("debug", false)
					Logger2.debug(
						logTag,
						"userId $userId, lastPhoneNumber $phone"
					)
					val userPref = Preferences.get("user")
					userPref.putString("uid", userId)
					userPref.putString("token", token)
					userPref.putString("encrypt", encrypt)
					userPref.putLong("register_time", registerTime)
					userPref.putString("phone", phone)
					userPref.putBoolean("new_user_free_device", newUserFreeDevice)
					userPref.putBoolean(
						"new_user_free_device_account",
						newUserFreeDevice
					)

					ServiceLocatorHolder.get(PluginLifecycle::class.java)
						.onLogin(userId, token, encrypt, debug)
				}

				success?.onSuccess(resultStr)
			} catch (e: Exception) {
				Logger2.error(logTag, e)
				fail?.onError(9003, StringRes2.unknownError.getStringRes())
			}
		}
	}

	fun getMyUserInfo(
		lifecycleCoroutineScope: LifecycleCoroutineScope,
		success: SuccessCallback<UserInfoResponse>?,
		fail: ErrorCallback?
	) {
		lifecycleCoroutineScope.c {
			val result = ServiceRegistryHolder
				.get(AccountApi::class.java)
				.getUserInfo()
			
			// Unlike the login paths, the response is handed straight to the callbacks with no
			// local parsing or storage.
			result.dispatch(success, fail)
		}
	}
}
