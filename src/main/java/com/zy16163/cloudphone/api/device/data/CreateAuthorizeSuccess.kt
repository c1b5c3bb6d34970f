/*
 * Holds counts of failed and successful items and a nullable order number, with the counts
 * defaulting to 0 when absent.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class CreateAuthorizeSuccess: Serializable {

    @Json(name = "failed_num")
    var failedNum: Int = 0

    @Json(name = "order_no")
    var orderNo: String? = null

    @Json(name = "success_num")
    var successNum: Int = 0
}
