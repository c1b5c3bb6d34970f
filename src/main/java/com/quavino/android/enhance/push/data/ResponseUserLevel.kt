/*
 * Lets the base class parse first, then reads "level" from the "data" object, keeping 0 when the
 * key is absent.
 */
package com.quavino.android.enhance.push.data

import org.json.JSONObject

class ResponseUserLevel : Response() {
    var userLevel = 0
    override fun fromJson(json: JSONObject): Response {
        super.fromJson(json)
        json.optJSONObject("data")?.let {
            userLevel = it.optInt("level", 0)
        }
        return this
    }
}
