/*
 * Turns a scrolling-message push into a TopNews: after base parsing, the "data" object's id,
 * content and valid_end_time fill a new TopNews, and without "data" topNews stays null.
 */
package com.zy16163.cloudphone.api.push.data.response

import com.zy16163.cloudphone.api.resource.data.TopNews
import com.zy16163.cloudphone.core.optStringOrDefault
import org.json.JSONObject

/**
 * 消息中心-滚动消息
 */
class ResponseTopNews : Response() {

    var topNews: TopNews? = null
    override fun fromJson(json: JSONObject): Response {
        super.fromJson(json)
        val news = json.optJSONObject("data") ?: return this
        val topNewsLocal = TopNews().apply {
            id = news.optStringOrDefault("id", null)
            content = news.optStringOrDefault("content", null)
            endTime = news.optLong("valid_end_time", 0L)
        }
        topNews = topNewsLocal

        return this
    }
}
