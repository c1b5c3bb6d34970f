/*
 * Reads a window message's text and display duration from "data" after base parsing.
 */
package com.zy16163.cloudphone.api.push.data.response

import org.json.JSONObject

/**
 * 消息中心-窗口消息
 */
class ResponseTopToast : Response() {
    var msg: String? = null
    var durationMs: Int = 3000
    override fun fromJson(json: JSONObject): ResponseTopToast {
        super.fromJson(json)
        val data = json.optJSONObject("data") ?: return this
        msg = data.optString("msg", null)
        // A missing "duration" resets the value to 3000, not to whatever it held before.
        durationMs = data.optInt("duration", 3000)
        return this
    }

}
