/*
 * A single-method callback that a payment channel calls with its result code and message.
 */
package com.zy16163.cloudphone.core

/**
 * Outcome of a payment channel; [code] is one of plugin.pay.PayCode's codes.
 */
interface PayResultCallback {
    fun onPayResult(code: Int, msg: String)
}
