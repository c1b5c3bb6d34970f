package com.zy16163.cloudphone.core

/**
 * The server refused an order because the chosen recharge no longer exists.
 */
class RechargeNotExistEvent
