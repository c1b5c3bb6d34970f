/*
 * A Clock whose now reads System.nanoTime, which suits measuring intervals rather than telling
 * wall-clock time.
 */
package com.zy16163.cloudphone.core

object NanoTimeClock : Clock() {
    override val now: Long get() = System.nanoTime()
}
