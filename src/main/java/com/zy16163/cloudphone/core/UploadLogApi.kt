/*
 * Retrofit call that POSTs a map body to the uploaded-log path, returning ApiResult.
 */
package com.zy16163.cloudphone.core

import retrofit2.http.Body as BodyParam
import retrofit2.http.POST as ApiPath

interface UploadLogApi {
    @ApiPath("/api/v1/uploaded-log")
    suspend fun uploadLog(@BodyParam body: Map<String, @JvmSuppressWildcards Any>): ApiResult<Any>
}
