package com.zy16163.cloudphone.api.message.data

import com.squareup.moshi.Json

/** 标记已读；不带 messageIds 时标记全部消息。 */
class MessageReadStatusParam(
    @Json(name = "message_ids") val messageIds: List<String>? = null
)
