/*
 * Holds the coupon-list reply; getCoupons merges first-purchase, group-purchase and normal coupons
 * into one list in that order.
 */
package com.zy16163.cloudphone.api.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CouponListResponse(
  @Json(name = "first_purchase")
  val firstPurchaseCoupon: CouponDetail? = null,
  @Json(name = "group_purchase")
  val groupPurchaseCoupon: CouponDetail? = null,
  @Json(name = "coupons")
  val normalCouponList: List<CouponDetail> = emptyList()
) {
  fun getCoupons() :List<CouponDetail> {
    val result = mutableListOf<CouponDetail>()
    // This sets enable on the first-purchase object itself, so the change also shows through
    // firstPurchaseCoupon.
    firstPurchaseCoupon?.enable=true
    firstPurchaseCoupon?.let { result.add(it) }
    groupPurchaseCoupon?.let { result.add(it) }
    result.addAll(normalCouponList)
    return result
  }
}
