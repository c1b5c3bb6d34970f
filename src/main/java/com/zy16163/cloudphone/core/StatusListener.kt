/*
 * Receives a status as a numeric code plus a string.
 */
package com.zy16163.cloudphone.core

interface StatusListener {
    fun onStatus(code: Int, status: String)
}
