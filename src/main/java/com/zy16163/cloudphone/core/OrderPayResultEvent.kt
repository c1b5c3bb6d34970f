package com.zy16163.cloudphone.core

/**
 * Posted when a payment attempt for the recharge [rechargeId] ends; [payResult] is true only when
 * the payment channel reported success.
 */
data class OrderPayResultEvent(val rechargeId: String, val payResult: Boolean)
