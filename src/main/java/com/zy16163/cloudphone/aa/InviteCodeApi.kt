package com.zy16163.cloudphone.aa

import com.zy16163.cloudphone.core.ApiResult
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * 邀请码接口
 */
interface InviteCodeApi {

    /**
     * 校验邀请码; an unknown code fails with error code 1301.
     */
    @GET("/api/v2/invite_codes/{code}")
    suspend fun verifyInviteCode(@Path("code") code: String): ApiResult<Any>
}
