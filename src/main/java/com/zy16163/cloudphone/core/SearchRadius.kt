package com.zy16163.cloudphone.core

/** How far (in screen percent) the remote-stick focus looks for the nearest key. */
object SearchRadius {
    private const val RADIUS = 30f

    @JvmStatic
    fun maxDistanceSquared(): Float = RADIUS * RADIUS
}
