/*
 * Carries one page of authorization orders: the parsed list, which is null when the key is absent,
 * and a total that defaults to 0.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.Json as JsonField
import com.squareup.moshi.JsonClass as JsonModel
import java.io.Serializable

@JsonModel(generateAdapter = true)
class AuthorizeOrderList : Serializable {
    @JsonField(name = "list") var list: List<AuthorizeOrderInfo>? = null
    @JsonField(name = "total") var total: Int = 0
}
