/*
 * Reads a count from the data object after the base parse; a missing count gives 0.
 */
package com.quavino.inner.core.push.data

import org.json.JSONObject

/**
 * 输入操作次数
 */
class ResponseInputAction : Response() {
    var count: Long = 0

    override fun fromJson(json: JSONObject): ResponseInputAction {
        super.fromJson(json)
        json.optJSONObject("data")?.run {
            count = optLong("count", 0)
        }
        return this
    }

}
