/*
 * Carries the result of creating an order: its id plus biz_data and qrcode_id strings, each null
 * when its key is absent.
 */
package com.zy16163.cloudphone.api.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateOrderResult(
  @Json(name = "order_id")
  val orderId: String? = null,
  @Json(name = "biz_data")
  val bizData: String? = null,
  @Json(name = "qrcode_id")
  val qrcodeId: String? = null
)
