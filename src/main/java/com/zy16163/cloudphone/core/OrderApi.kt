package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.api.data.ComputePriceResponse
import com.zy16163.cloudphone.api.data.CouponListResponse
import com.zy16163.cloudphone.api.data.CouponRemindResponse
import com.zy16163.cloudphone.api.data.CreateOrderResult
import com.zy16163.cloudphone.api.data.CreateQRCodeResult
import com.zy16163.cloudphone.api.data.OrderInfo
import com.zy16163.cloudphone.api.data.PayOrderParam
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap as JsonBody

/**
 * 订单相关接口
 */
interface OrderApi {

    /**
     * 查询可用优惠券
     * @param rechargeId 充值项目ID
     * @param count 数量
     */
    @GET("/api/v2/my_coupons")
    suspend fun getMyCoupons(
        @Query("recharge_id") rechargeId: String,
        @Query("count") count: Int
    ): ApiResult<CouponListResponse>

    /**
     * 计算订单金额
     */
    @GET("/api/v2/cloudmobile/user_order_discount_cal")
    suspend fun computePrice(@JsonBody param: Map<String, @JvmSuppressWildcards Any>): ApiResult<ComputePriceResponse>

    /**
     * 创建支付订单
     */
    @POST("/api/v2/orders")
    suspend fun createOrder(@Body payParam: PayOrderParam): ApiResult<CreateOrderResult>

    /**
     * 获取订单列表
     */
    @GET("/api/v2/orders")
    suspend fun getOrderList(
        @Query("count") count: Int,
        @Query("before") before: String? = null
    ): ApiResult<List<OrderInfo>>

    /**
     * 创建银联付款二维码
     */
    @POST("/api/v2/unionpay-qrcodes")
    suspend fun createQrCode(@Body payParam: PayOrderParam): ApiResult<CreateQRCodeResult>

    /**
     * 删除支付二维码
     */
    @DELETE("/api/v2/unionpay-qrcodes/{qrcodeId}")
    suspend fun deleteQrCode(@Path("qrcodeId") qrcodeId: String): ApiResult<Any>

    /**
     * 查询优惠券提醒
     */
    @GET("/api/v2/coupon-remind")
    suspend fun getCouponRemind(): ApiResult<CouponRemindResponse>
}
