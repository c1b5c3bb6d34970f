package com.zy16163.cloudphone.core

/**
 * One entry of the exchange center: [title] and [icon] are shown, [onClick] runs on a tap.
 */
class ExchangeOperationItem(val title: String, val icon: Int, val onClick: (() -> Unit)?)
