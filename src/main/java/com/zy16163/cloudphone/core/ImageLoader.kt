/*
 * Wraps Glide requests that fill views, call lambdas, download files or block for a bitmap. Every
 * path applies onlyRetrieveFromCache(cacheOnly), so a cache-only loader fails instead of fetching
 * when nothing is cached. Requests built from ImageRequestOptions go through request(). The
 * download, bitmap and sync paths load the url string directly. Callback forms use a CustomTarget
 * whose onLoadCleared does nothing, so no one is told when Glide clears the target.
 */
package com.zy16163.cloudphone.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File

/**
 * 用 Glide 加载网络、文件或内存中的图片；[cacheOnly] 为 true 时只取已缓存的图片，不发请求。
 */
open class ImageLoader(private val cacheOnly: Boolean = false) {

    /**
     * The options shape the request first and the cache-only flag is applied last, so it overrides
     * any cache setting the options made.
     */
    private fun request(context: Context, options: ImageRequestOptions): RequestBuilder<Drawable> =
        options.buildRequest(Glide.with(context)).onlyRetrieveFromCache(cacheOnly)

    /** 加载到 [imageView]；给了 [onLoaded] 时改由它处理加载好的图片。 */
    @JvmOverloads
    fun load(
        context: Context,
        imageView: ImageView,
        options: ImageRequestOptions,
        onLoaded: ((Drawable) -> Unit)? = null
    ) {
        // Without a callback Glide drives the ImageView itself. With one, the image never reaches
        // imageView, and a failure is swallowed by the empty fail lambda.
        if (onLoaded == null) {
            request(context, options).into(imageView)
        } else {
            load(context, options, onLoaded, {})
        }
    }

    fun load(context: Context, imageView: ImageView, url: String?) {
        load(context, imageView, ImageRequestOptions(url))
    }

    fun load(context: Context, options: ImageRequestOptions, success: (Drawable) -> Unit, fail: () -> Unit) {
        // The target holds no view, so Glide loads at the original size unless the options set
        // one.
        request(context, options).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) = success(resource)
            override fun onLoadFailed(errorDrawable: Drawable?) = fail()
            override fun onLoadCleared(placeholder: Drawable?) = Unit
        })
    }

    /** 把 [url] 下载到 Glide 的磁盘缓存，回调缓存文件，失败时为 null。 */
    fun load(context: Context, url: String, callback: DataCallback<File>) {
        // download() yields the source as a file in Glide's disk cache. With cacheOnly, a url not
        // yet cached gives null.
        Glide.with(context).download(url).onlyRetrieveFromCache(cacheOnly).into(object : CustomTarget<File>() {
            override fun onResourceReady(resource: File, transition: Transition<in File>?) = callback.onResult(resource)
            override fun onLoadFailed(errorDrawable: Drawable?) = callback.onResult(null)
            override fun onLoadCleared(placeholder: Drawable?) = Unit
        })
    }

    /**
     * The loadImage overloads that take an ImageView are plain aliases of load.
     */
    fun loadImage(context: Context, imageView: ImageView, url: String?) = load(context, imageView, url)

    fun loadImage(context: Context, imageView: ImageView, options: ImageRequestOptions) = load(context, imageView, options)

    /** 加载为 Bitmap，失败时回调 null；可在任意线程调用，回调在主线程。 */
    fun loadBitmap(context: Context, url: String, callback: (Bitmap?) -> Unit) {
        // Glide's into() must run on the main thread, so the whole request is posted there and the
        // callback also arrives on the main thread.
        Handler(Looper.getMainLooper()).post {
            Glide.with(context).asBitmap().load(url).onlyRetrieveFromCache(cacheOnly).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) = callback(resource)
                override fun onLoadFailed(errorDrawable: Drawable?) = callback(null)
                override fun onLoadCleared(placeholder: Drawable?) = Unit
            })
        }
    }

    /** 加载为不大于 [width]x[height]（不为正时按原尺寸）的 Bitmap，回调在主线程，失败时为 null。 */
    fun loadImage(context: Context, url: String, width: Int, height: Int, callback: (Bitmap?) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            var request = Glide.with(context).asBitmap().load(url).onlyRetrieveFromCache(cacheOnly)
            // Resizes only when both sides are positive; for example 200x0 keeps the original
            // size.
            if (width > 0 && height > 0) request = request.override(width, height)
            request.into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) = callback(resource)
                override fun onLoadFailed(errorDrawable: Drawable?) = callback(null)
                override fun onLoadCleared(placeholder: Drawable?) = Unit
            })
        }
    }

    /** 同步加载为 Bitmap，须在工作线程调用；失败时为 null。 */
    fun loadImageSync(context: Context, url: String): Bitmap? = try {
        // submit().get() blocks until loading ends and throws on failure or interruption, which
        // the catch turns into null. Glide refuses get() on the main thread.
        Glide.with(context).asBitmap().load(url).onlyRetrieveFromCache(cacheOnly).submit().get()
    } catch (e: Exception) {
        null
    }
}
