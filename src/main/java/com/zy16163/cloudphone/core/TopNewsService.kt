/*
 * Retrofit service in which each suspend call returns an ApiResult. The {version} path segment is
 * filled from the version argument, so passing v1 or v2 picks the endpoint family. The four
 * resource icon methods make the same request under different names, so any of them gives the same
 * result for the same version and position.
 */
package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.api.resource.data.NewUserIntroResponse
import com.zy16163.cloudphone.api.resource.data.ResourceIconResponse
import com.zy16163.cloudphone.api.resource.data.TopNews
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 运营资源接口：顶部公告、各位置的资源图标、新用户机型介绍。version 为 v1 / v2（账号体系版本）。
 */
interface TopNewsService {

    @GET("/api/{version}/cloudmobile/top_news")
    suspend fun getTopNews(@Path("version") version: String): ApiResult<TopNews>

    /**
     * position：buy（列表末尾的购买入口）、background（空分组的背景）、popup（首页弹窗）
     */
    @GET("/api/{version}/cloudmobile/resource_icons")
    suspend fun getResourceIcons(
        @Path("version") version: String,
        @Query("position") position: String
    ): ApiResult<ResourceIconResponse>

    @GET("/api/{version}/cloudmobile/resource_icons")
    suspend fun fetchResourceIcons(
        @Path("version") version: String,
        @Query("position") position: String
    ): ApiResult<ResourceIconResponse>

    @GET("/api/{version}/cloudmobile/resource_icons")
    suspend fun fetchIcons(
        @Path("version") version: String,
        @Query("position") position: String
    ): ApiResult<ResourceIconResponse>

    @GET("/api/{version}/cloudmobile/resource_icons")
    suspend fun fetch(
        @Path("version") version: String,
        @Query("position") position: String
    ): ApiResult<ResourceIconResponse>

    /**
     * The only call with a fixed v2 path; it takes no version argument.
     */
    @GET("/api/v2/cloudmobile/new_user_intro")
    suspend fun fetchNewUserIntro(): ApiResult<NewUserIntroResponse>
}
