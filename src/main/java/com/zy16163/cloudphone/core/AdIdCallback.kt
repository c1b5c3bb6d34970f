/*
 * Single-method listener; onResult receives the lookup's result.
 */
package com.zy16163.cloudphone.core

/** Receives the advertising id AdvertisingIdFetcher found (null when none). */
interface AdIdCallback {
    fun onResult(adId: String?)
}
