/*
 * Holds one entry of the new-user intro list; @Json maps the keys "image", "mobile_type" and
 * "recharge_type_id" onto these properties, while name keeps its own key.
 */
package com.zy16163.cloudphone.api.resource.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class NewUserIntroInfo : Serializable {
    var name: String? = null

    @Json(name = "image")
    var imageUrl: String? = null

    @Json(name = "mobile_type")
    var mobileType: String? = null

    @Json(name = "recharge_type_id")
    var rechargeTypeId: String? = null
}
