/*
 * Moshi-mapped in-app message with timestamps in seconds; createTimeFormatted renders the creation
 * time as a relative string.
 */
package com.zy16163.cloudphone.api.message.data

import com.squareup.moshi.Json
import com.zy16163.cloudphone.core.DateUtils
import com.zy16163.cloudphone.core.DefaultValues
import java.io.Serializable

/**
 * 站内信；时间为秒，readStatus 取 [DefaultValues.READ] / [DefaultValues.UNREAD]。
 */
class MessageInfo(
    @Json(name = "id") var id: String? = null,
    @Json(name = "title") var title: String? = null,
    @Json(name = "content") var content: String? = null,
    @Json(name = "create_time") var createTime: Long = 0L,
    @Json(name = "read_time") var readTime: Long = 0L,
    @Json(name = "read_status") var readStatus: Int = DefaultValues.UNREAD,
    @Json(name = "jump_link") var jumpLink: String? = null
) : Serializable {
    /**
     * Seconds become milliseconds before formatting, so createTime 90 is passed on as 90000.
     */
    val createTimeFormatted: String
        get() = DateUtils.formatTimeAgo(createTime * 1000L)
}
