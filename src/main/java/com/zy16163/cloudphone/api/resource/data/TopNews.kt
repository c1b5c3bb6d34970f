/*
 * Holds a top news item with text content, an id and an end time read from valid_end_time, which
 * defaults to 0.
 */
package com.zy16163.cloudphone.api.resource.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class TopNews : Serializable {
    @Json(name = "content")
    var content: String? = null

    @Json(name = "valid_end_time")
    var endTime = 0L

    @Json(name = "id")
    var id: String? = null
}
