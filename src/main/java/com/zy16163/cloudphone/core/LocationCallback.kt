/*
 * One call hands over both pairs at once: the map pair first, the phone pair second.
 */
package com.zy16163.cloudphone.core

/** The location picker's save: the point as the map gives it (BD-09) and as the phone takes it. */
interface LocationCallback {
    fun onLocationSaved(bdLng: Double, bdLat: Double, lng: Double, lat: Double)
}
