/*
 * A Retrofit interface of two suspend calls: a GET for the help question list and a POST that
 * sends a FeedbackParam as the request body; both wrap their payload in ApiResult.
 */
package com.zy16163.cloudphone.common

import com.zy16163.cloudphone.api.feedback.data.FeedbackParam
import com.zy16163.cloudphone.api.feedback.data.FeedbackResult
import com.zy16163.cloudphone.api.feedback.data.QuestionListInfo
import com.zy16163.cloudphone.core.ApiResult
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * 帮助与反馈接口
 */
interface FeedbackService {

    @GET("/api/v2/cloudmobile/questions")
    suspend fun fetchQuestions(): ApiResult<QuestionListInfo>

    @POST("/api/v2/cloudmobile/feedbacks")
    suspend fun submitFeedback(@Body param: FeedbackParam): ApiResult<FeedbackResult>
}
