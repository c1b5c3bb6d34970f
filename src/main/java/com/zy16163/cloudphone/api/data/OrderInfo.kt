/*
 * Holds one order record read from JSON by Moshi, with nested extra, recharge and recharge-type
 * details. Snake_case keys map onto camelCase properties through @Json names, and every property
 * has a default, so missing keys become null, zero or 0.0. paidTimeMillis is the only computed
 * value: it turns the seconds in paidTime into milliseconds.
 */
package com.zy16163.cloudphone.api.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi codegen builds the adapter, so a key absent from the JSON takes the property's default.
 * Most time fields default to 0, but refundTime defaults to null, which keeps "no refund time"
 * apart from zero. originalPrice is a Double, while preferentialPrice and tradeAmount stay
 * strings. A paidTime of 90 gives a paidTimeMillis of 90000.
 */
@JsonClass(generateAdapter = true)
data class OrderInfo(
    val channel: String? = null,
    val count: Int = 0,
    @Json(name = "create_time") val createTime: Long = 0,
    val extra: OrderExtra? = null,
    @Json(name = "goods_name") val goodsName: String? = null,
    @Json(name = "goods_name_type") val goodsNameType: String? = null,
    val id: Int = 0,
    val name: String? = null,
    @Json(name = "order_id") val orderId: String? = null,
    @Json(name = "original_price") val originalPrice: Double = 0.0,
    // !! Seconds, not milliseconds !!
    @Json(name = "paid_time") val paidTime: Long = 0,
    @Json(name = "pay_account_id") val payAccountId: String? = null,
    @Json(name = "pay_method") val payMethod: String? = null,
    val phone: String? = null,
    val platform: String? = null,
    @Json(name = "platform_id") val platformId: String? = null,
    @Json(name = "platform_trade_id") val platformTradeId: String? = null,
    @Json(name = "platform_trade_time") val platformTradeTime: Long = 0,
    @Json(name = "preferential_price") val preferentialPrice: String? = null,
    @Json(name = "preferential_prompt") val preferentialPrompt: String? = null,
    @Json(name = "recharge_id") val rechargeId: String? = null,
    @Json(name = "recharge_type") val rechargeType: String? = null,
    val refund: String? = null,
    @Json(name = "refund_time") val refundTime: Long? = null,
    @Json(name = "response_data") val responseData: String? = null,
    val status: String? = null,
    @Json(name = "status_history") val statusHistory: String? = null,
    @Json(name = "sub_platform_id") val subPlatformId: String? = null,
    @Json(name = "trade_amount") val tradeAmount: String? = null,
    @Json(name = "update_time") val updateTime: Long = 0,
    @Json(name = "user_id") val userId: String? = null,
    @Json(name = "user_ip") val userIp: String? = null,
    @Json(name = "valid_time") val validTime: Long = 0,
    @Json(name = "recharge_info") val rechargeInfo: RechargeInfo? = null,
    @Json(name = "recharge_type_info") val rechargeTypeInfo: RechargeTypeInfo? = null,
) {
    /**
     * Paid time in milliseconds
     */
    val paidTimeMillis: Long get() = paidTime * 1000
}
