/*
 * Parses a log-upload request from "data" after base parsing; isValid then checks its time range.
 */
package com.zy16163.cloudphone.api.push.data.response

import org.json.JSONObject

/**
 * 日志上传
 */
class ResponseUploadLog : Response() {
    var userId: String? = null

    /**
     * 日志开始的时间戳
     */
    var startTime: Long = 0

    /**
     * 日志结束的时间戳
     */
    var endTime: Long = 0

    /**
     * 网络环境
     */
    var network = 0

    /**
     * 上传日志的凭证
     */
    var token: String? = null
    override fun fromJson(json: JSONObject): Response {
        super.fromJson(json)
        json.optJSONObject("data")?.let {
            // A missing user_id or token becomes an empty string here, unlike the null held before
            // parsing.
            userId = it.optString("user_id", "")
            startTime = it.optLong("start_time", 0L)
            endTime = it.optLong("end_time", 0L)
            network = it.optInt("network", 0)
            token = it.optString("token", "")
        }
        return this
    }

    /**
     * Example: start 100 and end 200 give true; start 0, or start equal to end, gives false
     * because until leaves out endTime.
     */
    fun isValid(): Boolean {
        // 开始时间须大于0，且小于结束时间
        return startTime in 1 until endTime
    }
}
