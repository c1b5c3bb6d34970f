/*
 * Copies follower count, user id and relation from the reply's "data" object and returns itself;
 * without "data", the fields keep their current values.
 */
package com.quavino.android.enhance.push.data

import org.json.JSONObject

class ResponseUserFollow : Response() {
    var totalFans: Int = 0
    var userId: String = ""
    var relation: Int = 4
    override fun fromJson(json: JSONObject): Response {
        json.optJSONObject("data")?.let {
            totalFans = it.optInt("follower_count")
            userId = it.optString("user_id")
            relation = it.optInt("user_relation", 4)
        }
        return this
    }

}
