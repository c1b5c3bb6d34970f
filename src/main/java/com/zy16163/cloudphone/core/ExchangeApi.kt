/*
 * Retrofit description of the exchange-code endpoints: two POSTs that send a parameter object as
 * the request body, and a paged GET of past exchanges. All three are suspend calls that return
 * ApiResult.
 */
package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.api.exchange.data.ExchangeHistoryResponse
import com.zy16163.cloudphone.api.exchange.data.ExchangeNewDeviceParam
import com.zy16163.cloudphone.api.exchange.data.ExchangeRenewDeviceParam
import com.zy16163.cloudphone.api.exchange.data.ExchangeResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 兑换码接口
 */
interface ExchangeApi {

    /**
     * 兑换新设备（codes / regions），无效的码在 invalid_codes 中返回
     */
    @POST("/api/v2/exchange_codes/new_devices")
    suspend fun exchangeNewDevice(@Body param: ExchangeNewDeviceParam): ApiResult<ExchangeResponse>

    /**
     * 兑换续费（codes / device_ids / mobile_type）
     */
    @POST("/api/v2/exchange_codes/renewals")
    suspend fun exchangeRenewDevice(@Body param: ExchangeRenewDeviceParam): ApiResult<ExchangeResponse>

    /**
     * Returns past exchanges one page at a time, with page and page_size sent as query parameters.
     */
    @GET("/api/v2/exchange_codes/records")
    suspend fun getExchangeHistory(
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int
    ): ApiResult<ExchangeHistoryResponse>
}
