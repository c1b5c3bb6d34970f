/*
 * Reads a block or unblock push from its data object. Without data, isBlock stays false and
 * blockerId stays null; a missing blocker_id becomes an empty string.
 */
package com.quavino.android.enhance.push.data

import org.json.JSONObject

class ResponseBlockOp : Response() {
    var isBlock = false
    var blockerId: String? = null

    override fun fromJson(json: JSONObject): ResponseBlockOp {
        super.fromJson(json)
        val dataObj = json.optJSONObject("data")
        if (dataObj != null) {
            blockerId = dataObj.optString("blocker_id", "")
            isBlock = dataObj.optBoolean("is_block", false)
        }
        return this
    }
}
