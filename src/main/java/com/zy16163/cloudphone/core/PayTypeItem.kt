package com.zy16163.cloudphone.core

/**
 * One row of the pay type list: [icon] and [name] are shown, [method] is sent as the order's
 * pay_method and [channel] picks the payment SDK.
 */
data class PayTypeItem(val icon: Int, val name: String, val method: String, val channel: String)
