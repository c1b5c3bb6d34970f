/*
 * Holds a nullable list of strings read from and written to the JSON key display.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class BatchOperateListInfo : Serializable {
    @Json(name = "display")
    var display: List<String>? = null
}
