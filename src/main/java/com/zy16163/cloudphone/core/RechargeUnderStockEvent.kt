package com.zy16163.cloudphone.core

/**
 * The server refused an order because the recharge [rechargeTypeId] has only [stock] left.
 */
data class RechargeUnderStockEvent(val rechargeTypeId: String, val stock: Int)
