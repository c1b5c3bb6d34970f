/*
 * Holds a transfer result: the order id, read from the key "id", plus success and failure counts
 * that default to 0 when absent.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class TransferResultInfo(
    @Json(name = "id")
    val orderId: String? = null,
    @Json(name = "success_cnt")
    val successCount: Int = 0,
    @Json(name = "fail_cnt")
    val failCount: Int = 0
) : Serializable
