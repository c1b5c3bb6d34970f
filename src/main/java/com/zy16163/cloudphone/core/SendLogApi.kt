package com.zy16163.cloudphone.core

import retrofit2.http.POST

/**
 * 客服会话中请求上传日志：服务器随后通过推送要求客户端上传（见 UploadLogApi）
 */
interface SendLogApi {

    @POST("/api/v2/cloudmobile/log_requests")
    suspend fun send(): ApiResult<Any>
}
