/*
 * Request body carrying feedback text and contact details, serialized through Moshi.
 */
package com.zy16163.cloudphone.api.feedback.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FeedbackParam(

    /** 反馈内容 */
    val description: String,

    /** 联系方式 */
    val contact: String,

)
