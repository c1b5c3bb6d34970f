/*
 * Reads a count from the data object of an input-action push, defaulting to 0.
 */
package com.zy16163.cloudphone.api.push.data.response

import org.json.JSONObject

class ResponseInputAction: Response() {
    var count: Long = 0

    /**
     * Returns the subclass type so that callers can read count without a cast.
     */
    override fun fromJson(json: JSONObject): ResponseInputAction {
        super.fromJson(json)

        val jsonData = json.optJSONObject("data")
        if (jsonData != null) {
            count = jsonData.optLong("count", 0)
        }
        return this
    }
}
