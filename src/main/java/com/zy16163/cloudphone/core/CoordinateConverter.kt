/*
 * Converts map coordinates with closed-form formulas and keeps the [lng, lat] order in every
 * array. transform removes the BD-09 shift and rotation. convert works out the GCJ-02 shift at the
 * given point and subtracts it. A BD-09 point from the map page therefore reaches GPS by passing
 * transform's result to convert. toDisplayStrings only formats the numbers, using Locale.US so the
 * decimal separator is always a dot.
 */
package com.zy16163.cloudphone.core

import java.util.Locale
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Map coordinates: the map page gives BD-09 points; [transform] takes them to GCJ-02 and
 * [convert] from GCJ-02 to the GPS (WGS-84) point the phone reports.
 */
object CoordinateConverter {
    /**
     * This factor scales the sine and cosine terms that transform uses to correct radius and
     * angle.
     */
    private const val X_PI = PI * 3000.0 / 180.0
    /**
     * A and EE are used only by convert. There they turn the offsets from offsetLat and offsetLng
     * into degrees, using the ellipsoid's curvature at the point's latitude.
     */
    private const val A = 6378245.0
    private const val EE = 0.00669342162296594323

    /** BD-09 to GCJ-02, as [lng, lat]. */
    @JvmStatic
    fun transform(bdLng: Double, bdLat: Double): DoubleArray {
        // First the fixed shift is removed. Then the radius and the angle are corrected in polar
        // form, before converting back to x and y.
        val x = bdLng - 0.0065
        val y = bdLat - 0.006
        val z = sqrt(x * x + y * y) - 0.00002 * sin(y * X_PI)
        val theta = atan2(y, x) - 0.000003 * cos(x * X_PI)
        return doubleArrayOf(z * cos(theta), z * sin(theta))
    }

    /** GCJ-02 to WGS-84 (one step of the inverse, good to a few metres), as [lng, lat]; outside China unchanged. */
    @JvmStatic
    fun convert(lng: Double, lat: Double): DoubleArray {
        // This is a rectangular box test, not a border test. A point outside the box is returned
        // as given; for example, (2.35, 48.85) comes back unchanged.
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) return doubleArrayOf(lng, lat)
        // Both offsets are evaluated relative to (105, 35), at the GCJ point itself.
        var dLat = offsetLat(lng - 105.0, lat - 35.0)
        var dLng = offsetLng(lng - 105.0, lat - 35.0)
        val radLat = lat / 180.0 * PI
        var magic = sin(radLat)
        // magic becomes 1 − EE·sin²(lat). The two lines below divide by the local radii, so the
        // longitude offset grows as cos(lat) shrinks toward the poles.
        magic = 1 - EE * magic * magic
        val sqrtMagic = sqrt(magic)
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI)
        dLng = (dLng * 180.0) / (A / sqrtMagic * cos(radLat) * PI)
        // Subtracting the estimated shift undoes the shift that GCJ-02 adds.
        return doubleArrayOf(lng - dLng, lat - dLat)
    }

    /** Six decimals each, as [lng, lat]. */
    @JvmStatic
    fun toDisplayStrings(lng: Double, lat: Double): Array<String> =
        arrayOf(String.format(Locale.US, "%.6f", lng), String.format(Locale.US, "%.6f", lat))

    /**
     * A polynomial in the offsets from (105, 35) plus sine ripples. offsetLng has the same shape
     * with its own coefficients, and both return values that convert later scales into degrees.
     */
    private fun offsetLat(x: Double, y: Double): Double {
        var ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0
        ret += (160.0 * sin(y / 12.0 * PI) + 320 * sin(y * PI / 30.0)) * 2.0 / 3.0
        return ret
    }

    private fun offsetLng(x: Double, y: Double): Double {
        var ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0
        ret += (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0
        return ret
    }
}
