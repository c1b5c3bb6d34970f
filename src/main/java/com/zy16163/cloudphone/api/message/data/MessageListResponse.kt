/*
 * Moshi wrapper for the messages array; the list defaults to null.
 */
package com.zy16163.cloudphone.api.message.data

import com.squareup.moshi.Json

class MessageListResponse(
    @Json(name = "messages") var messageInfoList: List<MessageInfo>? = null
)
