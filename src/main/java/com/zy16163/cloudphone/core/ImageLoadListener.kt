/*
 * Each callback's boolean return tells the request whether the listener has consumed the outcome
 * itself.
 */
package com.zy16163.cloudphone.core

/**
 * Told how an image request ended; returning true means the listener has handled the result
 * itself, so the target view is left as it is.
 */
interface ImageLoadListener<T> {
    fun onLoadFailed(e: Exception?, model: Any?): Boolean

    fun onResourceReady(resource: T, model: Any?): Boolean
}
