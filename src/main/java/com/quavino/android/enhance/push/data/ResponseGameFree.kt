/*
 * Parses a game free-period push; the three timestamps default to 0 whether data or only their key
 * is missing.
 */
package com.quavino.android.enhance.push.data

import org.json.JSONObject

// 游戏限免广播
class ResponseGameFree : Response() {
    var gameCode: String? = null // 游戏gameId
    var currentTime: Long = 0 // 当前时间戳
    var beginTime: Long = 0 // 限免开始时间戳
    var endTime: Long = 0 // 限免结束时间戳

    override fun fromJson(json: JSONObject): ResponseGameFree {
        super.fromJson(json)
        val dataJson = json.optJSONObject("data")
        if (dataJson != null) {
            // Unlike the string fields in the other responses here, a missing game_code leaves
            // null, not an empty string.
            gameCode = dataJson.optString("game_code", null)
            currentTime = dataJson.optLong("current_time", 0)
            beginTime = dataJson.optLong("begin_time", 0)
            endTime = dataJson.optLong("end_time", 0)
        }
        return this
    }
}
