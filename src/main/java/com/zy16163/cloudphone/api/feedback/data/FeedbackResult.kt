/*
 * Moshi model that maps the snake_case keys customer_service_user_ids and feedback_id to two
 * nullable properties, which default to null when absent.
 */
package com.zy16163.cloudphone.api.feedback.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FeedbackResult(
    @Json(name = "customer_service_user_ids")
    var customerServiceUserIds: List<String>? = null,
    @Json(name = "feedback_id")
    var feedbackId: String? = null
)
