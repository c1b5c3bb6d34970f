/*
 * A group-change push that parses only the base Response fields. fromJson never sets deviceIds,
 * which stays null unless it is assigned directly.
 */
package com.zy16163.cloudphone.api.push.data.response

import org.json.JSONObject

class ResponseDeviceGroupChanged() : Response() {
    var deviceIds: Set<String>? = null

    override fun fromJson(json: JSONObject): Response {
        super.fromJson(json)
        return this
    }
}
