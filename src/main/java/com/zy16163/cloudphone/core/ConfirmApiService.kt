/*
 * Declares Retrofit suspend endpoints for recharge lists and an IP-proxy order precheck. Three
 * methods share the recharges_list path with different query sets: by pay type, by product types,
 * or by pay type plus an id. Each integer flag defaults to 1, and Retrofit sends it even when the
 * caller leaves it at that value.
 */
package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.api.data.RechargeListInfo
import retrofit2.http.Body as Body2
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

@JvmSuppressWildcards
interface ConfirmApiService {

    @GET("/api/v2/cloudmobile/recharges_list")
    suspend fun getRechargeListInfo(
        @Query("pay_type") payType: String,
        @Query("exchange_code_tag") exchangeCodeTag: Int = 1,
        @Query("time_desc") timeDesc: Int = 1,
        @Query("include_coupons") includeCoupons: Int = 1,
        @Query("multi_recharge_types") multiRechargeTypes: Int = 1
    ): ApiResult<List<RechargeListInfo>>

    /**
     * Sends only product_types and time_desc. It has no pay_type, coupon or exchange-code flags.
     */
    @GET("/api/v2/cloudmobile/recharges_list")
    suspend fun getRechargeListInfoByProductType(
        @Query("product_types") product: String,
        @Query("time_desc") timeDesc: Int = 1
    ): ApiResult<List<RechargeListInfo>>

    /**
     * Sends the same query as getRechargeListInfo, with an extra id filter.
     */
    @GET("/api/v2/cloudmobile/recharges_list")
    suspend fun getRechargeListInfoByRechargeTypeId(
        @Query("pay_type") payType: String,
        @Query("id") rechargeTypeId: String,
        @Query("exchange_code_tag") exchangeCodeTag: Int = 1,
        @Query("time_desc") timeDesc: Int = 1,
        @Query("include_coupons") includeCoupons: Int = 1,
        @Query("multi_recharge_types") multiRechargeTypes: Int = 1
    ): ApiResult<List<RechargeListInfo>>

    /**
     * 进行ip代理相关的订单预检
     */
    @POST("/api/v2/ip_agent/order_prechecks")
    suspend fun precheckIpAgentOrder(@Body2 body: Map<String, Any>): ApiResult<String>
}
