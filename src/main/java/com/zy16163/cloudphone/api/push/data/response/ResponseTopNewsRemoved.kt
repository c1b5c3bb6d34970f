/*
 * Reads the id of the scrolling message to remove from the "data" object after base parsing; id
 * stays null when "data" is absent.
 */
package com.zy16163.cloudphone.api.push.data.response

import com.zy16163.cloudphone.core.optStringOrDefault
import org.json.JSONObject

/**
 * 解除滚动消息
 */
class ResponseTopNewsRemoved : Response() {
    var id: String? = null

    override fun fromJson(json: JSONObject): Response {
        super.fromJson(json)
        val data = json.optJSONObject("data") ?: return this

        id = data.optStringOrDefault("id", null)

        return this
    }
}
