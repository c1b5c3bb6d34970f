/*
 * Exposes a fixed set of named handlers to a web page through a bridge web view: the page sends a
 * JSON string, the handler with that name works on it, and the handler answers through a callback
 * with a string. attach stores the activity and lifecycle owner and registers every handler by
 * name, and detach clears both. Handlers read these two fields when they run, not when they are
 * registered, so after detach they answer empty or "false", or do nothing. Saving a picture chains
 * a permission request, a download and a file save with a MediaStore fallback, and ends by
 * answering "true" or "false".
 */
package com.zy16163.cloudphone

import androidx.lifecycle.lifecycleScope
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.zy16163.cloudphone.commonui.view.webview.BridgeWebView
import com.zy16163.cloudphone.core.AccountApi
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.BridgeHandler
import com.zy16163.cloudphone.core.CGServiceRouterProvider
import com.zy16163.cloudphone.core.DialogHelper
import com.zy16163.cloudphone.core.FileDownloaderFacade
import com.zy16163.cloudphone.core.ImageCompressor
import androidx.lifecycle.LifecycleOwner
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.core.Permission
import com.zy16163.cloudphone.core.PermissionListener
import com.zy16163.cloudphone.core.PermissionRequestHandler
import com.zy16163.cloudphone.core.PermissionRequester2
import com.zy16163.cloudphone.core.PermissionResultScope
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.WebBridge
import com.zy16163.cloudphone.core.WebCallback
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.core.optStringOrDefault
import com.zy16163.cloudphone.utils.StorageUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class JsBridgeDelegate : WebBridge {

    private val tag = "JsBridgeDelegate"

    /**
     * Set by attach and cleared by detach; the token fetch and the image save launch their
     * coroutines in this owner's lifecycle scope.
     */
    private var lifecycleOwner: LifecycleOwner? = null

    private var activity: Activity? = null

    /**
     * The order of this list is the order in which attach registers handlers and the order of the
     * names js_abilities reports.
     */
    private val handlers: List<BridgeHandler> = arrayListOf(
        BridgeHandler("auth_token") { data, callback ->
            val owner = lifecycleOwner
            // Without an owner no coroutine can be launched, so the page gets an empty token at
            // once instead of no answer.
            if (owner == null) {
                callback.onResult(JSONObject().put("auth_token", "").toString())
                return@BridgeHandler
            }
            // launchWhenCreated holds the block until the owner is at least in the created state.
            owner.lifecycleScope?.launchWhenCreated {
                when (val result =
                    ServiceLocator.getApi(AccountApi::class.java).getAuthToken()) {
                    is ApiResult.Failure -> {
                        // Both failure kinds answer with the same JSON shape holding an empty
                        // auth_token, so the page sees a single failure form.
                        Logger2.info(tag, "get auth token error ${result.code}, ${result.message}")
                        callback.onResult(JSONObject().put("auth_token", "").toString())
                    }

                    is ApiResult.ErrorResult -> {
                        val errorCode = ApiErrorHelper.getErrorCode(result)
                        val message = ApiErrorHelper.getErrorMessage(result)
                        Logger2.info(tag, "get auth token error $errorCode, $message")
                        callback.onResult(JSONObject().put("auth_token", "").toString())
                    }

                    is ApiResult.Success -> {
                        val token = result.data
                        // On success the data is passed through as is, not wrapped in the
                        // auth_token JSON used by the failure branches.
                        callback.onResult(token)
                    }
                }
            }
        },

        BridgeHandler("download_pic") { data, callback ->
            Logger2.info(tag, "download_pic, data:$data")
            // JSONObject throws on text that is not valid JSON, and nothing here catches it.
            val json = JSONObject(data)
            val picUrl = json.optStringOrDefault("pic_url", "")
            val ctx = activity
            // A missing url or no attached activity answers "false" before any permission prompt
            // is shown.
            if (picUrl.isNullOrEmpty() || ctx == null) {
                ToastUtils.showDebugToast("保存失败")
                callback.onResult("false")
                return@BridgeHandler
            }

            ServiceLocator.getService(Permission::class.java).request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                object : PermissionListener {
                    override fun requestPermission(p: PermissionResultScope) {
                        // The dialog cannot be cancelled, so the user must pick one of its two
                        // buttons: proceed continues the request and cancel stops it.
                        DialogHelper.showConfirmWithTitle(
                            activity!!, R.string.common_permission_write_storage_title.getStringRes(),
                            R.string.common_permission_write_storage_request_tip.getStringRes(),
                            { p.proceed(true) },
                            { p.cancel(null) }
                        ).apply { setCancelable(false) }.show()
                    }

                },

                object : PermissionRequestHandler {
                    override fun onPermissionResult(requester: PermissionRequester2) {
                        // A denied permission answers "false", and the download only starts after
                        // the permission is granted.
                        if (!requester.isGranted()) {
                            ToastUtils.showDebugToast("保存失败，请开启相册权限")
                            callback.onResult("false")
                            return
                        }

                        downloadPic(picUrl, callback)
                    }

                },
                ctx
            )
        },

        BridgeHandler("jump_link") { data, callback ->
            val dataJs = JSONObject(data)
            // A missing url becomes an empty string, which is still passed to openWebPage.
            val url = dataJs.optStringOrDefault("url", "")

            Logger2.info(tag, "jump_link, data = $data")
            // With no attached activity nothing opens and the callback is never answered.
            activity?.let { ctx ->
                ServiceLocator.getService(CGServiceRouterProvider::class.java).openWebPage(ctx, url)
                callback.onResult("true")
            }

        },

        BridgeHandler("js_abilities") { data, callback ->
            val abilitiesArr = JSONArray().apply {
                // Reports every other handler's name. With the four handlers above the result is
                // auth_token, download_pic and jump_link.
                handlers.forEach {
                    if (it.name == "js_abilities") {
                        return@forEach
                    }
                    put(it.name)
                }
            }
            // For example, the result is {"abilities":["auth_token","download_pic","jump_link"]}.
            val result = JSONObject()
                .put("abilities", abilitiesArr)
            Logger2.info(tag, "js_abilities, result:$result")
            callback.onResult(result.toString())
        }
    )


    override fun attach(
        activity: Activity,
        lifecycleOwner: LifecycleOwner,
        webView: BridgeWebView
    ) {
        this.lifecycleOwner = lifecycleOwner
        this.activity = activity
        // The fields are set before registration, so a handler called right after attach finds
        // them.
        handlers.forEach { webView.registerHandler(it.name, it.handler) }
    }

    override fun detach() {
        // After this, handlers that are called take their no-owner or no-activity branches.
        lifecycleOwner = null
        activity = null
    }

    private fun downloadPic(
        url: String,
        callback: WebCallback,
    ) {
        // If no owner is attached, nothing runs and the callback is never answered.
        lifecycleOwner?.lifecycleScope?.launchWhenCreated {
            withContext(Dispatchers.IO) {
                // The name comes from the current time in milliseconds, so two saves in the same
                // millisecond share a name.
                val filename = "CloudPhone-Poster-${System.currentTimeMillis()}"
                val context = MainThreadDispatcher.getApplication()
                // The loader reports through a callback; a null bitmap answers "false".
                FileDownloaderFacade.httpLoader.loadBitmap(context, url) { bitmap ->
                    if (bitmap != null) {
                        try {
                            // The save is launched again in the lifecycle scope from inside the
                            // loader callback, and the file write itself runs on the IO
                            // dispatcher.
                            lifecycleOwner?.lifecycleScope?.launchWhenCreated {
                                try {
                                val destFile =
                                    File(StorageUtil.getDownloadDir(true), "$filename.jpg")
                                val result = withContext(Dispatchers.IO) {
                                    ImageCompressor.saveBitmap(bitmap, destFile.absolutePath)
                                }
                                // If saveBitmap reports success, the media scanner is told about
                                // the new file so galleries can list it.
                                if (result) {
                                    Logger2.info(tag, "onResult destFile.absolutePath = ${destFile.absolutePath}")
                                    val scanFileIntent = Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.fromFile(destFile)
                                    )
                                    MainThreadDispatcher.getApplication().sendBroadcast(scanFileIntent)
                                } else {
                                    // Writing the file failed, store the image through the MediaStore instead
                                    val uri =
                                        MediaStore.Images.Media.insertImage(
                                            context.contentResolver,
                                            bitmap,
                                            filename,
                                            filename
                                        )
                                    // This is the fallback path: the bitmap was inserted through
                                    // the content resolver with the file name as both title and
                                    // description, and the returned location is then scanned.
                                    val scanFileIntent = Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.parse(uri)
                                    )
                                    MainThreadDispatcher.getApplication().sendBroadcast(scanFileIntent)
                                }
                                ToastUtils.showDebugToast("已保存到相册，请进入查看")
                                callback.onResult("true")
                                } catch (e: Throwable) {
                                    // Any throwable from the write, the insert or the broadcast
                                    // answers "false".
                                    Logger2.error(tag, e)
                                    ToastUtils.showDebugToast("保存失败")
                                    callback.onResult("false")
                                }
                            }
                        } catch (e: Throwable) {
                            // Catches throwables raised while starting the inner launch; those
                            // also answer "false".
                            Logger2.error(tag, e)
                            ToastUtils.showDebugToast("保存失败")
                            callback.onResult("false")
                        }
                    } else {
                        ToastUtils.showDebugToast("保存失败")
                        callback.onResult("false")
                    }
                }
            }
        }
    }
}
