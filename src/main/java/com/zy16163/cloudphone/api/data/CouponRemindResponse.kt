/*
 * Holds newly issued and soon-expiring coupons; each list defaults to empty when its key is
 * absent.
 */
package com.zy16163.cloudphone.api.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CouponRemindResponse(
  @Json(name = "new_coupons")
  val newCouponsList: List<CouponDetail> = emptyList(),
  @Json(name = "expiring_coupons")
  val expiringCouponsList: List<CouponDetail> = emptyList()
)
