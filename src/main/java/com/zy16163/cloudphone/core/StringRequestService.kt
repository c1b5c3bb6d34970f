/*
 * Retrofit service that POSTs a body with caller-supplied headers to a full URL given per call,
 * suspending until an ApiResult<String> arrives.
 */
package com.zy16163.cloudphone.core

import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url
import okhttp3.RequestBody

internal interface StringRequestService {
    @POST
    suspend fun request(
        @Url url: String,
        @HeaderMap headers: MutableMap<String, String>,
        @Body body: RequestBody
    ): ApiResult<String>
}
