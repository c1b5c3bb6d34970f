/*
 * Reads a blocker ID and block flag from a push message's data object after the base parse.
 */
package com.quavino.inner.core.push.data

import org.json.JSONObject

class ResponseBlockOp : Response() {
    var blockerId: String? = null
    var isBlock = false

    override fun fromJson(json: JSONObject): ResponseBlockOp {
        super.fromJson(json)
        val data = json.optJSONObject("data")
        // Without data, fields keep earlier values.
        if (data != null) {
            blockerId = data.optString("blocker_id", "")
            isBlock = data.optBoolean("is_block", false)
        }
        return this
    }
}
