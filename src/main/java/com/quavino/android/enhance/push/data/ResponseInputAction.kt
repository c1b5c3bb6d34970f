/*
 * Reads the count of an input-state push from its data object; count stays 0 when data or the
 * count key is missing.
 */
package com.quavino.android.enhance.push.data

import org.json.JSONObject

/**
 * 输入状态推送
 */
class ResponseInputAction : Response() {
    var count: Long = 0 // 输入状态的次数

    override fun fromJson(json: JSONObject): ResponseInputAction {
        super.fromJson(json)
        val dataJson: JSONObject? = json.optJSONObject("data")
        if (dataJson != null) {
            count = dataJson.optLong("count", 0)
        }
        return this
    }
}
