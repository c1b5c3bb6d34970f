/*
 * Loads a device's snapshot image into an ImageView, using an access token cached under a key
 * built from the device's region, plus its main user id for accredited devices. A caller whose key
 * has a token with more than ten minutes left goes straight to dispatchSnapshot. Otherwise the
 * call is queued in waitingRequests, and only the first caller for that key launches a coroutine
 * that fetches the token. On success the token is cached and every queued request for the key is
 * dispatched; on error every queued request fails. The token map, pending-key set and
 * waiting-request map share the same keys, and clearCaches empties all three.
 */
package com.zy16163.cloudphone.plugin.device

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.zy16163.cloudphone.core.Analytics2
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.isAccredited
import com.zy16163.cloudphone.core.FileDownloaderFacade
import com.zy16163.cloudphone.core.ImageRequestOptions
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.api.device.data.TokenResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Collections
import java.util.HashMap
import java.util.HashSet

class DeviceSnapshotService {
    private val tag = "DeviceSnapshotService"
    /**
     * Tokens by key; an entry is overwritten by each successful fetch and removed only by
     * clearCaches.
     */
    private val tokens = Collections.synchronizedMap(HashMap<String, TokenResponse>())
    /**
     * Keys with a token fetch in flight; removed on both the success and failure paths so a later
     * call can start a new fetch.
     */
    private val pendingKeys = Collections.synchronizedSet(HashSet<String>())
    /**
     * Requests queued per key; the whole list is removed and drained in one step once the fetch
     * ends.
     */
    private val waitingRequests = Collections.synchronizedMap(HashMap<String, MutableList<PendingRequest>>())

    fun showSnapshot(
        deviceInfo: DeviceInfo, imageView: ImageView, width: Int, height: Int,
        enableRecording: Boolean, success: ((Drawable) -> Unit)?, fail: (() -> Unit)?
    ) {
        // For example, region "gz" with main user "42" gives the key "gz-42" for an accredited
        // device and "gz" otherwise. If the key is null the method returns without loading
        // anything or calling any callback.
        val key = if (deviceInfo.isAccredited) {
            deviceInfo.region + "-" + deviceInfo.mainUserId
        } else {
            deviceInfo.region
        } ?: return

        // A cached token is reused only while it stays valid for more than ten minutes
        val cachedToken = synchronized(tokens) {
            val token = tokens[key]
            // The margin is 600000 ms, so a token expiring in nine minutes is treated as absent
            // and fetched again.
            if (token != null && (token.expireTime - System.currentTimeMillis()) > 10 * 60 * 1000) {
                token
            } else {
                null
            }
        }

        if (cachedToken != null) {
            Logger2.info(tag, "load snapshot now, name = ${deviceInfo.name}")
            dispatchSnapshot(cachedToken, deviceInfo, imageView, width, height, enableRecording, success, fail)
            return
        }

        // The request is queued before the pending check, so a caller that joins an in-flight
        // fetch is still served when that fetch completes.
        val request = PendingRequest(imageView, deviceInfo, width, height).also {
            it.enableRecording = enableRecording
            it.success = success
            it.fail = fail
        }
        if (!waitingRequests.containsKey(key)) {
            waitingRequests[key] = mutableListOf(request)
        } else {
            waitingRequests[key]!!.add(request)
        }
        // Only one token request runs per key; later callers wait in the list
        if (key in pendingKeys) {
            return
        }
        pendingKeys.add(key)

        CoroutineScope(Dispatchers.Main).launch {
            val tokenResponse = if (deviceInfo.isAccredited) {
                ServiceLocator.getService(DeviceApi::class.java)
                    .requestTokenForUser(deviceInfo.mainUserId ?: "")
            } else {
                ServiceLocator.getService(DeviceApi::class.java).requestToken()
            }
            val errorMsg = when (tokenResponse) {
                is ApiResult.Failure -> {
                    tokenResponse.code
                    tokenResponse.message
                }

                is ApiResult.ErrorResult -> {
                    ApiErrorHelper.getErrorCode(tokenResponse)
                    ApiErrorHelper.getErrorMessage(tokenResponse)
                }

                else -> {
                    // Any result other than Failure or ErrorResult is cast to Success carrying a
                    // TokenResponse.
                    val token = (tokenResponse as ApiResult.Success).data as TokenResponse

                    // The token is cached before the key leaves pendingKeys, so later calls hit
                    // the cache instead of starting another fetch.
                    tokens[key] = token
                    pendingKeys.remove(key)
                    waitingRequests.remove(key)?.forEach {
                        Logger2.info(tag, "load snapshot after token request, name = ${it.deviceInfo.name}")
                        dispatchSnapshot(
                            token,
                            it.deviceInfo,
                            it.imageView,
                            it.width,
                            it.height,
                            it.enableRecording,
                            it.success,
                            it.fail
                        )
                    }
                    // Leaves the coroutine so the failure handling below runs only for the two
                    // error branches.
                    return@launch
                }
            }
            // On failure each waiting request's fail callback is called, and only one toast
            // is shown for the whole group.
            pendingKeys.remove(key)
            waitingRequests.remove(key)?.forEach { it.fail?.invoke() }
            ToastUtils.showToastText(errorMsg)
        }
    }

    fun clearCaches() {
        tokens.clear()
        pendingKeys.clear()
        waitingRequests.clear()
    }

    private fun dispatchSnapshot(
        response: TokenResponse, deviceInfo: DeviceInfo, imageView: ImageView, width: Int, height: Int,
        enableRecording: Boolean, success: ((Drawable) -> Unit)?, fail: (() -> Unit)?
    ) {
        // The URL is rebuilt on every dispatch from the token and the requested width and height.
        val newUrl = deviceInfo.getSnapshotUrl(response.token ?: "", width = width, height = height)
        val opts = ImageRequestOptions(newUrl).apply {
            // Caching is disabled so each load fetches the image again instead of reusing a stored
            // copy.
            disableCaching()
        }
        FileDownloaderFacade.httpLoader.load(imageView.context, opts, { d ->
            Logger2.info(tag, "load snapshot success, url = $newUrl")
            imageView.setImageDrawable(d)
            success?.invoke(d)
            if (enableRecording) Analytics2.onSnapshotLoaded(deviceInfo)
        }, {
            Logger2.info(tag, "load snapshot fail, url = $newUrl")
            // Clearing the drawable on failure keeps an older snapshot from staying on screen.
            imageView.setImageDrawable(null)
            fail?.invoke()
            if (enableRecording) Analytics2.onSnapshotFailed(deviceInfo)
        })
    }

    /**
     * Holds the arguments of a queued call; the recording flag and callbacks are filled in after
     * construction.
     */
    class PendingRequest(
        val imageView: ImageView,
        val deviceInfo: DeviceInfo,
        val width: Int,
        val height: Int
    ) {
        var enableRecording: Boolean = false
        var success: ((Drawable) -> Unit)? = null
        var fail: (() -> Unit)? = null
    }
}
