/*
 * Serves image requests through FileDownloaderFacade.httpLoader, using the Context given to the
 * constructor and kept in a field for both the async and the sync path.
 */
package com.zy16163.cloudphone.plugin.qiyukf

import android.content.Context
import android.graphics.Bitmap
import com.qiyukf.unicorn.api.ImageLoaderListener
import com.qiyukf.unicorn.api.UnicornImageLoader
import com.zy16163.cloudphone.core.FileDownloaderFacade

class GlideImageLoader(context: Context?) : UnicornImageLoader {
    private var context: Context? = null
    override fun loadImage(uri: String, width: Int, height: Int, listener: ImageLoaderListener?) {
        // With a null context both methods do nothing: loadImage calls no listener, and
        // loadImageSync returns null.
        if (context != null) {
            FileDownloaderFacade.httpLoader.loadImage(context!!, uri, width, height, { bitmap: Bitmap? ->
                if (bitmap != null) {
                    listener?.onLoadComplete(bitmap)
                }
            })
        }
    }

    override fun loadImageSync(uri: String, width: Int, height: Int): Bitmap? {
        return if (context != null) {
            FileDownloaderFacade.httpLoader.loadImageSync(context!!, uri)
        } else null
    }

    init {
        this.context = context
    }
}
