/*
 * A Retrofit interface of three suspend GET calls on the same recharges_list path, each returning
 * an ApiResult of a RechargeListInfo list. They filter by pay type plus recharge type id and
 * device count, by pay type alone, or by pay type plus mobile_type. The time_desc, include_coupons
 * and multi_recharge_types flags default to 1 in each call.
 */
package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.api.data.RechargeListInfo
import retrofit2.http.Query
import retrofit2.http.GET as RequestPath

interface RechargeListApi {

    /**
     * Kotlin fills in the defaults at the call site, so Retrofit always sends the three flags, for
     * example time_desc=1&include_coupons=1&multi_recharge_types=1.
     */
    @RequestPath("/api/v2/cloudmobile/recharges_list")
    suspend fun getRechargeListInfoByPayRechargeTypeId(
        @Query("pay_type") payType: String,
        @Query("pay_recharge_type_id") payRechargeTypeId: String,
        @Query("device_count") deviceCount: Int,
        @Query("time_desc") timeDesc: Int =1,
        @Query("include_coupons")includeCoupons: Int =1,
        @Query("multi_recharge_types")multiRechargeTypes: Int=1
    ): ApiResult<List<RechargeListInfo>>


    @RequestPath("/api/v2/cloudmobile/recharges_list")
    suspend fun getRechargeListInfo(
        @Query("pay_type")payType: String,
        @Query("time_desc")timeDesc: Int =1,
        @Query("include_coupons")includeCoupons: Int =1,
        @Query("multi_recharge_types")multiRechargeTypes: Int=1
    ): ApiResult<List<RechargeListInfo>>

    /**
     * 某一机型（mobile_type）的充值列表
     */
    @RequestPath("/api/v2/cloudmobile/recharges_list")
    suspend fun getRechargeList(
        @Query("pay_type") payType: String,
        @Query("mobile_type") mobileType: String,
        @Query("time_desc") timeDesc: Int = 1,
        @Query("include_coupons") includeCoupons: Int = 1,
        @Query("multi_recharge_types") multiRechargeTypes: Int = 1
    ): ApiResult<List<RechargeListInfo>>
}
