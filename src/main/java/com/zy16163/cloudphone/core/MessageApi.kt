/*
 * Retrofit service for in-app messages. getMessageList pages backwards in time and leaves before
 * null on the first page; markRead posts a read-status body. Both are suspend calls that wrap the
 * reply in ApiResult.
 */
package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.api.message.data.MessageListResponse
import com.zy16163.cloudphone.api.message.data.MessageReadStatusParam
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 站内信接口
 */
interface MessageApi {

    /**
     * 按时间倒序取 count 条，before 为上一页最早一条的 ID
     */
    @GET("/api/v2/messages")
    suspend fun getMessageList(
        @Query("count") count: Int,
        @Query("before") before: String? = null
    ): ApiResult<MessageListResponse>

    @POST("/api/v2/messages/read")
    suspend fun markRead(@Body param: MessageReadStatusParam): ApiResult<Any>
}
