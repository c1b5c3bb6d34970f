/*
 * Signs a user in through the account API, either with a phone number and SMS code or with a token
 * and access code pair, and fetches the current user's profile. Each call launches a coroutine on
 * the caller's lifecycle scope. The login calls post a createToken request built from the inputs,
 * device info and advertising parameters, and send failures to the error callback. On success, and
 * only when the account plugin reports no signed-in user, the user id, token, encrypt value and
 * flags are written to the "user" preferences before PluginLifecycle.syncLogin is called. Results
 * go back through optional callbacks.
 */
package com.zy16163.cloudphone.plugin.account.service

import androidx.lifecycle.LifecycleCoroutineScope
import com.zy16163.cloudphone.api.account.data.UserInfoResponse
import com.zy16163.cloudphone.core.AccountApi
import com.zy16163.cloudphone.core.AdvertiseParams
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.DeviceInfoProvider
import com.zy16163.cloudphone.core.ErrorCallback
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.PluginLifecycle
import com.zy16163.cloudphone.core.SharedPrefs
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.BaseService
import com.zy16163.cloudphone.core.StringRes2
import com.zy16163.cloudphone.core.SuccessCallback
import com.zy16163.cloudphone.core.dispatch
import com.zy16163.cloudphone.core.errorCode
import com.zy16163.cloudphone.core.errorMessage
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.core.optStringOrDefault
import com.zy16163.cloudphone.plugin.account.PluginAccount
import org.json.JSONObject

class AccountHttpService : BaseService {
	private val logTag = "AccountHttpService"

	override fun release() {
		super.release()
	}

	/**
	 * Returns without calling either callback when the phone number or code is empty, so callers
	 * must check input first. cancelDeletingAccount is sent as remove_canceling. On success the
	 * callback receives the raw response body as a string.
	 */
	fun loginByVerifyCode(
		lifecycleCoroutineScope: LifecycleCoroutineScope,
		phoneNumber: String,
		verifyCode: String,
		cancelDeletingAccount: Boolean,
		success: SuccessCallback<String>?,
		fail: ErrorCallback?
	) {
		if (phoneNumber.isEmpty() || verifyCode.isEmpty()) return

		// launchWhenCreated holds the block until the lifecycle is at least CREATED. If the owner
		// is destroyed, the request is cancelled and neither callback runs.
		lifecycleCoroutineScope.launchWhenCreated {
			val extra = hashMapOf<String, Any?>()
			// The advertise parameters are nested inside extra, so they travel under a single
			// request key.
			extra["advertise"] = AdvertiseParams.getParams()

			val result = ServiceLocator
				.get(AccountApi::class.java)
				.createToken(
					mapOf(
						"auth_method" to "phone-captcha",
						"ctcode" to "86",
						"phone" to phoneNumber,
						"captcha" to verifyCode,
						"device_info" to DeviceInfoProvider.getDeviceInfo(),
						"negotiate_manually" to true,
						"remove_canceling" to cancelDeletingAccount,
						"extra" to extra
					)
				)

			// Both failure shapes pass their code and message to fail and end the coroutine. Any
			// other result is then cast to Success below.
			if (result is ApiResult.Failure) {
				val code = result.code()
				val msg = result.message()
				Logger2.warn(logTag, "login failed, code $code, msg $$msg")
				fail?.onResult(code, msg)
				return@launchWhenCreated
			} else if (result is ApiResult.ErrorResult) {
				val code = result.errorCode()
				val msg = result.errorMessage()
				Logger2.warn(logTag, "login failed, code $code, msg $$msg")
				fail?.onResult(code, msg)
				return@launchWhenCreated
			}

			val resultStr = (result as ApiResult.Success).data()

			try {
				val plugin = ServiceLocator.get(PluginAccount::class.java)
				// If a user is already signed in, nothing is stored or synced, but success still
				// receives the response.
				if (!plugin.isLoggedIn()) {
					val json = JSONObject(resultStr)
					val userId = json.optStringOrDefault("user_id", "")
					val token = json.optStringOrDefault("token", "")
					val encrypt = json.optStringOrDefault("encrypt", "")
					// Missing fields fall back to empty strings, 0 or false instead of throwing.
					// For example, a body without create_time stores register_time as 0.
					val registerTime = json.optLong("create_time", 0)
					val newUserFreeDevice = json.optBoolean("channel_device", false)
					val debug = json.optBoolean("debug", false)
					Logger2.debug(logTag, "userId $userId")
					val userPref = SharedPrefs.get("user")
					userPref.putString("uid", userId)
					userPref.putString("token", token)
					userPref.putString("encrypt", encrypt)
					userPref.putLong("register_time", registerTime)
					userPref.putBoolean("new_user_free_device", newUserFreeDevice)
					// The channel_device flag is stored under two keys with the same value.
					userPref.putBoolean(
						"new_user_free_device_account",
						newUserFreeDevice
					)
					// syncLogin runs after the preferences are written, so the stored credentials
					// exist by the time it is called.
					ServiceLocator.get(PluginLifecycle::class.java)
						.syncLogin(userId, token, encrypt, debug)
				}

				success?.onSuccess(resultStr)
			} catch (e: Exception) {
				// Any exception while parsing, storing or syncing is logged and reported as code
				// 9003 with the unknown-error string. A body that is not a JSON object is one
				// example. success is not called in that case.
				Logger2.error(logTag, e)
				fail?.onResult(9003, StringRes2.unknownError.getStringRes())
			}
		}
	}

	/**
	 * Follows the same flow as loginByVerifyCode, but authenticates with the token and access code
	 * instead of a phone number and captcha. It also returns silently when either input is empty.
	 */
	fun quickLogin(
		lifecycleCoroutineScope: LifecycleCoroutineScope,
		YDToken: String,
		accessCode: String,
		cancelDeletingAccount: Boolean,
		success: SuccessCallback<String>?,
		fail: ErrorCallback?
	) {
		Logger2.debug(logTag, "quick login")
		if (YDToken.isEmpty() || accessCode.isEmpty()) return

		lifecycleCoroutineScope.launchWhenCreated {
			val extra = hashMapOf<String, Any?>()
			extra["advertise"] = AdvertiseParams.getParams()

			val result = ServiceLocator
				.get(AccountApi::class.java)
				.createToken(
					mapOf(
						"auth_method" to "phone-captcha",
						"ctcode" to "86",
						"yidun_token" to YDToken,
						"yidun_access_code" to accessCode,
						"device_info" to DeviceInfoProvider.getDeviceInfo(),
						"negotiate_manually" to true,
						"remove_canceling" to cancelDeletingAccount,
						"extra" to extra
					)
				)

			if (result is ApiResult.Failure) {
				val code = result.code()
				val msg = result.message()
				Logger2.warn(logTag, "login failed, code $code, msg $msg")
				fail?.onResult(code, msg)
				return@launchWhenCreated
			} else if (result is ApiResult.ErrorResult) {
				val code = result.errorCode()
				val msg = result.errorMessage()
				Logger2.warn(logTag, "login failed, code $code, msg $msg")
				fail?.onResult(code, msg)
				return@launchWhenCreated
			}

			val resultStr = (result as ApiResult.Success).data()

			try {
				if (!ServiceLocator.get(PluginAccount::class.java).isLoggedIn()) {
					val json = JSONObject(resultStr)
					val userId = json.optStringOrDefault("user_id", "")
					val token = json.optStringOrDefault("token", "")
					val encrypt = json.optStringOrDefault("encrypt", "")
					// Unlike the verify-code path, this reads register_time rather than
					// create_time. It also stores the returned phone number under "phone".
					val registerTime = json.optLong("register_time", 0)
					val phone = json.optStringOrDefault("phone", "")
					val newUserFreeDevice = json.optBoolean("channel_device", false)
					val debug = json.optBoolean("debug", false)
					Logger2.debug(
						logTag,
						"userId $userId, lastPhoneNumber $phone"
					)
					val userPref = SharedPrefs.get("user")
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

					ServiceLocator.get(PluginLifecycle::class.java)
						.syncLogin(userId, token, encrypt, debug)
				}

				success?.onSuccess(resultStr)
			} catch (e: Exception) {
				Logger2.error(logTag, e)
				fail?.onResult(9003, StringRes2.unknownError.getStringRes())
			}
		}
	}

	fun getMyUserInfo(
		lifecycleCoroutineScope: LifecycleCoroutineScope,
		success: SuccessCallback<UserInfoResponse>?,
		fail: ErrorCallback?
	) {
		// The result goes straight to dispatch with both callbacks. No login check or preference
		// storage happens here.
		lifecycleCoroutineScope.launchWhenCreated {
			val result = ServiceLocator
				.get(AccountApi::class.java)
				.getCurrentUser()
			
			result.dispatch(success, fail)
		}
	}
}
