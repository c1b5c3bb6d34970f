/*
 * Declares the Retrofit suspend endpoints for account work: captchas, auth and login tokens, the
 * current user, exclusive customer service, product links and self-cancellation. Each call returns
 * its payload wrapped in ApiResult. POST bodies are untyped string-keyed maps, so the caller picks
 * the field names. @JvmSuppressWildcards keeps the Map<String, Any> parameters free of wildcard
 * types in their Java signatures, which Retrofit's parameter checks reject.
 */
package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.api.account.data.ExclusiveUserInfo
import com.zy16163.cloudphone.api.account.data.PhoneCaptchaInfo
import com.zy16163.cloudphone.api.account.data.UserInfoResponse
import retrofit2.http.Body as Body2
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path as Param

/**
 * 账号相关接口
 */
@JvmSuppressWildcards
interface AccountApi {

    //==============账号系统 start==============
    @POST("/api/v1/phone-captchas/86-{phone}")
    suspend fun getPhoneCaptcha(@Param("phone") phone: String): ApiResult<PhoneCaptchaInfo>

    @GET("/api/v2/auth-token")
    suspend fun getAuthToken(): ApiResult<String>

    /**
     * The caller supplies the body keys, and the token comes back as a plain string.
     */
    @POST("/api/v1/tokens")
    suspend fun createToken(@Body2 body: Map<String, Any>): ApiResult<String>

    @GET("/api/v2/users/@me")
    suspend fun getCurrentUser(): ApiResult<UserInfoResponse>

    /**
     * This takes no parameters, so the request is the same for every caller apart from its
     * headers.
     */
    @GET("/api/v2/cloudmobile/exclusive_customer_service")
    suspend fun getExclusiveCustomerService(): ApiResult<ExclusiveUserInfo>

    /**
     * 获取产品链接
     */
    @POST("/api/v2/personal_information/product_link")
    suspend fun getProductLink(@Body2 body: Map<String, Any>): ApiResult<String>

    /**
     * 提交自主注销申请
     */
    @POST("/api/v2/self_cancellations")
    suspend fun submitSelfCancellation(@Body2 body: Map<String, Any>): ApiResult<String>

    /**
     * 获取自主注销验证码
     */
    @POST("/api/v2/cancellation/captcha")
    suspend fun getCancellationCaptcha(): ApiResult<PhoneCaptchaInfo>

    //==============账号系统 end==============
}
