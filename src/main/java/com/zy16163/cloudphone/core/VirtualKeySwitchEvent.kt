/*
 * Carries one immutable flag; equals is not overridden, so two events with the same flag are not
 * equal.
 */
package com.zy16163.cloudphone.core

/** The play menu's virtual-key switch changed: the keys show when enabled. */
class VirtualKeySwitchEvent(private val enabled: Boolean) {
    fun isEnabled(): Boolean = enabled

    override fun toString(): String = "VirtualKeySwitchEvent(enabled=$enabled)"
}
