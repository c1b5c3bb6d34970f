/*
 * Holds a list of resource icons and a total count, mapped to the JSON keys icons and total.
 */
package com.zy16163.cloudphone.api.resource.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class ResourceIconResponse : Serializable {

    @Json(name = "icons")
    var icons: List<ResourceIconInfo>? = null

    @Json(name = "total")
    var total = 0
}
