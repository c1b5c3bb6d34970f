/*
 * Wraps the "product_types" list of NewUserIntroInfo entries; the list is non-null and empty by
 * default.
 */
package com.zy16163.cloudphone.api.resource.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class NewUserIntroResponse : Serializable {
    @Json(name = "product_types")
    var introInfoList: List<NewUserIntroInfo> = emptyList()
}
