/*
 * Moshi model with seven fields: four nullable strings that default to null, and create_time,
 * update_time and rank, which default to 0 when absent.
 */
package com.zy16163.cloudphone.api.feedback.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QuestionInfo(
    @Json(name = "question_id")
    var questionId: String? = null,
    var title: String? = null,
    var content: String? = null,
    @Json(name = "create_time")
    var createTime: Long = 0L,
    @Json(name = "update_time")
    var updateTime: Long = 0L,
    val rank: Int = 0,
    var type: String? = null
)
