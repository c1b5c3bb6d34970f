/*
 * Holds an order id and its status, read from the order_id and status keys.
 */
package com.zy16163.cloudphone.api.data

import com.squareup.moshi.Json

data class OrderStatus(
    @Json(name = "order_id")
    val orderId: String? = null,
    @Json(name = "status")
    val orderStatus: String? = null,
)
