/*
 * Pairs a list of RechargeTypeInfo entries with an integer total; both are required when parsed
 * from JSON.
 */
package com.zy16163.cloudphone.api.device.data

import com.zy16163.cloudphone.api.data.RechargeTypeInfo
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MobileTypeListInfo(val data: List<RechargeTypeInfo>, val total: Int)
