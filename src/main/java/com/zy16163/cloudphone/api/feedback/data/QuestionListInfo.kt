/*
 * Paged question list result; every field has a default, so any key may be absent.
 */
package com.zy16163.cloudphone.api.feedback.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QuestionListInfo(
    val total: Int = 0,
    val types: List<String>? = null,
    val questions: List<QuestionInfo>? = null
)
