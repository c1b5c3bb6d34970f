/*
 * Reads a user level from the data object after the base parse; absent level gives 0.
 */
package com.quavino.inner.core.push.data

import org.json.JSONObject

/**
 * 用户等级变化
 */
class ResponseUserLevel : Response() {
    var userLevel:Int = 0

    override fun fromJson(json: JSONObject): Response {
        super.fromJson(json)
        json.optJSONObject("data")?.run {
            userLevel = optInt("level", 0)
        }
        return this
    }
}
