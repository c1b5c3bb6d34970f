/*
 * Declares one Retrofit call that posts a list of groups and gets back settings for each group.
 */
package com.zy16163.cloudphone.core

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * 分组配置接口：请求体 {"groups": [分组名...]}，返回 分组名 -> (键 -> 值)。
 */
interface GroupSettingApi {
    /**
     * JvmSuppressWildcards keeps the body type a plain Map<String, Object>, since Retrofit rejects
     * wildcard parameter types.
     */
    @POST("/api/{version}/group-customize-settings")
    suspend fun getGroups(
        @Path("version") version: String,
        @Body body: Map<String, @JvmSuppressWildcards Any>
    ): ApiResult<Map<String, Map<String, String>>>
}
