/*
 * Reads a follower count, user ID and relation code from the data object.
 */
package com.quavino.inner.core.push.data

import org.json.JSONObject

/**
 * 粉丝数更新
 */
class ResponseUserFollow : Response() {
    var totalFans: Int = 0
    var userId: String = ""  // 谁的id
    var relation: Int = 4       // 对象用户关系

    override fun fromJson(json: JSONObject): Response {
        json.optJSONObject("data")?.run {
            // Missing keys give 0, an empty string, and relation 4.
            totalFans = optInt("follower_count")
            userId = optString("user_id")
            relation = optInt("user_relation", 4)
        }
        return this
    }
}
