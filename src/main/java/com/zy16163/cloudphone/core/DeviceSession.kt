/*
 * Exposes whether a device session is active and its current status.
 */
package com.zy16163.cloudphone.core

interface DeviceSession {

    val isActive: Boolean

    val status: SessionStatus

}
