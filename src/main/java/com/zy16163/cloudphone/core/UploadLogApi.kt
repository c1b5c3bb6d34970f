package com.zy16163.cloudphone.core

interface UploadLogApi {
    /**
     * Body map is sent as request parameters; wildcards are suppressed so the declared Any type
     * stays exact.
     */
    @ApiPath("/api/v1/uploaded-log")
    suspend fun uploadLog(@BodyParam body: Map<String, @JvmSuppressWildcards Any>): ApiResult<Any>
}
