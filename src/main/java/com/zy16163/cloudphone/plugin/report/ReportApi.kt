/*
 * Declares the Retrofit POST calls that ReportConsumer makes, one endpoint per record type. Each
 * call sends a prebuilt JSON array body and returns an ApiResult, which decides whether the batch
 * is deleted.
 */
package com.zy16163.cloudphone.plugin.report

import com.zy16163.cloudphone.core.ApiResult
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 上报接口：请求体均为 JSON 数组，每个元素是一条记录。
 */
interface ReportApi {
    @POST("/api/v2/client-behaviors")
    suspend fun uploadBehaviours(@Body body: RequestBody): ApiResult<Any>

    @POST("/api/v2/client-errors")
    suspend fun uploadClientErrors(@Body body: RequestBody): ApiResult<Any>

    @POST("/api/v2/client-events")
    suspend fun uploadEvents(@Body body: RequestBody): ApiResult<Any>
}
