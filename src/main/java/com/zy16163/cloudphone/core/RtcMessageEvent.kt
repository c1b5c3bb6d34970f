package com.zy16163.cloudphone.core

/**
 * An engine message (one of NCGRtcHandler.Msg by ordinal) with its payload, posted on the global bus.
 */
class RtcMessageEvent(private val code: Int, val data: Any?) {
    fun getCode(): Int = code
}
