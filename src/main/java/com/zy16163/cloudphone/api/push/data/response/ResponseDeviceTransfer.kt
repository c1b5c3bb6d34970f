/*
 * Reads the identity string from the data object of a device-transfer push. Without data, identity
 * stays null.
 */
package com.zy16163.cloudphone.api.push.data.response

import com.zy16163.cloudphone.core.optStringOrDefault
import org.json.JSONObject

class ResponseDeviceTransfer() : Response() {
    var identity: String? = null

    override fun fromJson(json: JSONObject): Response {
        super.fromJson(json)
        val data = json.optJSONObject("data")
        if (data != null) {
            // An empty string is passed as the fallback when data exists but lacks identity, which
            // keeps that case apart from the null of no data.
            identity = data.optStringOrDefault("identity", "")
        }

        return this
    }
}
