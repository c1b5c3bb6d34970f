/*
 * Pairs one authorization order with its authorization records and a total count; each keeps its
 * default, null or 0, when absent from the JSON.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.Json as JsonField
import com.squareup.moshi.JsonClass as JsonModel
import java.io.Serializable

@JsonModel(generateAdapter = true)
class AuthorizeOrderRecordList : Serializable {
    @JsonField(name = "accredit_order") var accreditOrder: AuthorizeOrderInfo? = null
    @JsonField(name = "list") var list: List<AuthorizeRecordInfo>? = null
    @JsonField(name = "total") var total: Int = 0
}
