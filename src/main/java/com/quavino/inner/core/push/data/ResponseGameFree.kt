/*
 * Reads a game code plus current, begin and end times from the data object after the base parse.
 */
package com.quavino.inner.core.push.data

import org.json.JSONObject

class ResponseGameFree : Response() {
    var gameCode: String? = null
    var currentTime: Long = 0
    var beginTime: Long = 0
    var endTime: Long = 0

    override fun fromJson(json: JSONObject): ResponseGameFree {
        super.fromJson(json)
        val data = json.optJSONObject("data")
        if (data != null) {
            // A missing key leaves gameCode null; missing times fall back to 0.
            gameCode = data.optString("game_code", null)
            currentTime = data.optLong("current_time", 0)
            beginTime = data.optLong("begin_time", 0)
            endTime = data.optLong("end_time", 0)
        }
        return this
    }
}
