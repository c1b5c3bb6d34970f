/*
 * Declares the cloud phone endpoints as Retrofit suspend functions, each returning ApiResult
 * around the parsed body. Several methods send the same request under different names or with
 * fewer parameters; for example, getDeviceList, fetchDevices and getDevices all GET the devices
 * path. Nullable query parameters are left out of the URL when null, while non-null ones such as
 * page are always sent. POST bodies are plain maps, so each caller chooses the keys.
 * @JvmSuppressWildcards keeps the Java type as Map<String, Object>, because Retrofit rejects
 * parameter types that contain wildcards.
 */
package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.api.device.data.AuthorizeOrderList
import com.zy16163.cloudphone.api.device.data.AuthorizeOrderRecordList
import com.zy16163.cloudphone.api.device.data.BatchOperateListInfo
import com.zy16163.cloudphone.api.device.data.CancelAuthorizeSuccess
import com.zy16163.cloudphone.api.device.data.CreateAuthorizeSuccess
import com.zy16163.cloudphone.api.device.data.DeviceChangeHistoryInfo
import com.zy16163.cloudphone.api.device.data.DeviceDetailInfo
import com.zy16163.cloudphone.api.device.data.DeviceGroupList
import com.zy16163.cloudphone.api.device.data.DeviceModelInfo
import com.zy16163.cloudphone.api.device.data.DeviceResponse
import com.zy16163.cloudphone.api.device.data.IpAgentOpResponse
import com.zy16163.cloudphone.api.device.data.MobileTypeListInfo
import com.zy16163.cloudphone.api.device.data.RegionDeviceIdInfo
import com.zy16163.cloudphone.api.device.data.RegionGatewayInfo
import com.zy16163.cloudphone.api.device.data.ServerInfoResponse
import com.zy16163.cloudphone.api.device.data.TokenResponse
import com.zy16163.cloudphone.api.device.data.TransferHistoryInfo
import com.zy16163.cloudphone.api.device.data.TransferResultInfo
import com.zy16163.cloudphone.api.network.SuccessMsg
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 云手机相关接口
 */
interface DeviceApi {

    //==============设备列表==============

    /**
     * 设备列表。pageSize 为 0 时返回全部设备；tag 按用途筛选（1 可转移，3 自己的设备，6 可授权）；
     * packageName / payRechargeTypeId 给每台设备标出 package_status。
     */
    @GET("/api/v2/cloudmobile/devices")
    suspend fun getDevices(
        @Query("page") page: Int = 0,
        @Query("page_size") pageSize: Int = 0,
        @Query("tag") pageTag: Int? = null,
        @Query("mobile_type") mobileType: String? = null,
        @Query("group_id") groupId: String? = null,
        @Query("package_name") packageName: String? = null,
        @Query("device_ids") deviceIds: String? = null,
        @Query("filter_device_transfer") filterDeviceTransfer: Boolean? = null,
        @Query("pay_recharge_type_id") payRechargeTypeId: String? = null,
        @Query("recharge_type_id") rechargeTypeId: String? = null,
        @Query("sort") sort: String? = null
    ): ApiResult<DeviceResponse>

    /**
     * Sends only page and page_size, so the server applies none of the filters that getDevices can
     * send.
     */
    @GET("/api/v2/cloudmobile/devices")
    suspend fun getDeviceList(
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int
    ): ApiResult<DeviceResponse>

    /**
     * The same request as getDeviceList under another name.
     */
    @GET("/api/v2/cloudmobile/devices")
    suspend fun fetchDevices(
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int
    ): ApiResult<DeviceResponse>

    /**
     * 与设备列表同样筛选的全部设备 ID
     */
    @GET("/api/v2/cloudmobile/device_ids")
    suspend fun getDeviceIds(
        @Query("tag") pageTag: Int? = null,
        @Query("mobile_type") mobileType: String? = null,
        @Query("group_id") groupId: String? = null,
        @Query("package_name") packageName: String? = null,
        @Query("filter_device_transfer") filterDeviceTransfer: Boolean? = null,
        @Query("pay_recharge_type_id") payRechargeTypeId: String? = null
    ): ApiResult<List<String>>

    /**
     * deviceId fills the path segment, which Retrofit URL-encodes.
     */
    @GET("/api/v2/cloudmobile/devices/{device_id}")
    suspend fun getDeviceDetail(@Path("device_id") deviceId: String): ApiResult<DeviceDetailInfo>

    /**
     * 设备按所在区域分组，deviceIds 以逗号分隔
     */
    @GET("/api/v2/cloudmobile/region_device_ids")
    suspend fun getRegionDeviceIds(@Query("device_ids") deviceIds: String): ApiResult<List<RegionDeviceIdInfo>>

    /**
     * Lists the region gateways and takes no parameters.
     */
    @GET("/api/v2/cloudmobile/region_gateways")
    suspend fun getRegionGateways(): ApiResult<List<RegionGatewayInfo>>

    @GET("/api/v2/cloudmobile/server_info")
    suspend fun getServerInfo(): ApiResult<ServerInfoResponse>

    /**
     * 可购买的机型（充值类型），scene 为 "repay" 时是可续费的机型
     */
    @GET("/api/v2/cloudmobile/mobile_types")
    suspend fun getMobileTypes(@Query("scene") scene: String? = null): ApiResult<MobileTypeListInfo>

    /**
     * Same path as getMobileTypes. repayType is sent as the scene parameter, and a null value
     * leaves scene out.
     */
    @GET("/api/v2/cloudmobile/mobile_types")
    suspend fun getMobileTypeList(@Query("scene") repayType: String? = null): ApiResult<MobileTypeListInfo>

    /**
     * The same request as getMobileTypes(null): no scene is sent.
     */
    @GET("/api/v2/cloudmobile/mobile_types")
    suspend fun mobileTypeList(): ApiResult<MobileTypeListInfo>

    /**
     * Another alias of the request with no parameters.
     */
    @GET("/api/v2/cloudmobile/mobile_types")
    suspend fun fetchMobileTypes(): ApiResult<MobileTypeListInfo>

    /**
     * 设备页菜单中可用的批量操作
     */
    @GET("/api/v2/cloudmobile/batch_operates")
    suspend fun getOperateList(): ApiResult<BatchOperateListInfo>

    /**
     * 新用户领取免费试用云手机
     */
    @POST("/api/v2/cloudmobile/free_devices")
    suspend fun requestFreeDevice(): ApiResult<Any>

    //==============快照==============

    @POST("/api/v2/cloudmobile/snapshot_tokens")
    suspend fun requestToken(): ApiResult<TokenResponse>

    /**
     * 被授权设备的快照用设备主人的令牌
     */
    @POST("/api/v2/cloudmobile/snapshot_tokens")
    suspend fun requestTokenForUser(@Query("user_id") mainUserId: String): ApiResult<TokenResponse>

    //==============设备操作==============

    @POST("/api/v2/cloudmobile/devices/reboot")
    suspend fun rebootDevices(@Body body: Map<String, @JvmSuppressWildcards Any?>): ApiResult<Any>

    /**
     * Restore request; the caller's map is serialised as the request body by the configured
     * converter.
     */
    @POST("/api/v2/cloudmobile/devices/restore")
    suspend fun restoreDevices(@Body body: Map<String, @JvmSuppressWildcards Any?>): ApiResult<Any>

    /**
     * 唤醒闲置的云手机
     */
    @POST("/api/v2/cloudmobile/devices/reuse")
    suspend fun reuseDevices(@Body body: Map<String, @JvmSuppressWildcards Any?>): ApiResult<Any>

    /**
     * ROOT 开关，operation 为 open / close
     */
    @POST("/api/v2/cloudmobile/devices/root")
    suspend fun switchRoot(@Body body: Map<String, @JvmSuppressWildcards Any?>): ApiResult<Any>

    /**
     * Remark update; the caller sets the body keys.
     */
    @POST("/api/v2/cloudmobile/devices/remark")
    suspend fun updateDeviceRemark(@Body body: Map<String, @JvmSuppressWildcards Any?>): ApiResult<Any>

    /**
     * IP 代理操作：switch_on / switch_off / change_ip
     */
    @POST("/api/v2/ip_agent/operations/{op}")
    suspend fun ipAgentOp(
        @Path("op") op: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    ): ApiResult<IpAgentOpResponse>

    //==============一键新机==============

    /**
     * 设备当前的机型参数
     */
    @GET("/api/v2/cloudmobile/devices/{device_id}/model")
    suspend fun getDeviceModel(@Path("device_id") deviceId: String): ApiResult<DeviceModelInfo>

    /**
     * 随机生成一套新的机型参数（尚未保存）
     */
    @POST("/api/v2/cloudmobile/devices/{device_id}/model/random")
    suspend fun randomDeviceModel(@Path("device_id") deviceId: String): ApiResult<DeviceModelInfo>

    /**
     * 保存新的机型参数（model_id），设备随之重启
     */
    @POST("/api/v2/cloudmobile/devices/{device_id}/model")
    suspend fun saveDeviceModel(
        @Path("device_id") deviceId: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    ): ApiResult<Any>

    //==============更换设备==============

    @POST("/api/v2/cloudmobile/device_replaces")
    suspend fun changeDevice(@Body body: Map<String, @JvmSuppressWildcards Any?>): ApiResult<SuccessMsg>

    /**
     * The same POST as changeDevice. Both return SuccessMsg, so callers can treat the two results
     * alike.
     */
    @POST("/api/v2/cloudmobile/device_replaces")
    suspend fun batchUpdate(@Body body: Map<String, @JvmSuppressWildcards Any?>): ApiResult<SuccessMsg>

    /**
     * Replacement history, one page at a time.
     */
    @GET("/api/v2/cloudmobile/device_replaces")
    suspend fun getChangeHistory(
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int
    ): ApiResult<DeviceChangeHistoryInfo>

    //==============分组==============

    @GET("/api/v2/cloudmobile/device_groups")
    suspend fun getGroupList(): ApiResult<DeviceGroupList>

    /**
     * Returns the server's answer as a map from string to string.
     */
    @POST("/api/v2/cloudmobile/device_groups")
    suspend fun createGroup(@Body body: Map<String, @JvmSuppressWildcards Any?>): ApiResult<Map<String, String>>

    /**
     * groupId fills the path, and the reply comes back as a plain string.
     */
    @DELETE("/api/v2/cloudmobile/device_groups/{group_id}")
    suspend fun deleteGroup(@Path("group_id") groupId: String): ApiResult<String>

    /**
     * 把设备移入 group_id 分组，不带 group_id 时移出分组
     */
    @POST("/api/v2/cloudmobile/device_groups/devices")
    suspend fun changeDeviceGroup(@Body body: Map<String, @JvmSuppressWildcards Any?>): ApiResult<Any>

    //==============转移==============

    /**
     * 转移须知（JSON 字符串，content 为正文）
     */
    @GET("/api/v2/cloudmobile/device_transfer/declaration")
    suspend fun getDeclarationContent(): ApiResult<String>

    /**
     * 转移前校验目标手机号与设备
     */
    @POST("/api/v2/cloudmobile/device_transfer/prechecks")
    suspend fun submitTransfer(@Body body: Map<String, @JvmSuppressWildcards Any?>): ApiResult<Any>

    /**
     * The transfer itself. Its precheck is the separate submitTransfer call on the prechecks path.
     */
    @POST("/api/v2/cloudmobile/device_transfers")
    suspend fun transferDevices(@Body body: Map<String, @JvmSuppressWildcards Any?>): ApiResult<TransferResultInfo>

    /**
     * Returns a bare list of entries, unlike the wrapper types the authorization histories use.
     */
    @GET("/api/v2/cloudmobile/device_transfers")
    suspend fun getTransferHistory(
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int
    ): ApiResult<List<TransferHistoryInfo>>

    //==============授权==============

    /**
     * 授权前校验目标手机号与设备
     */
    @POST("/api/v2/cloudmobile/accredit/prechecks")
    suspend fun authorizeDevices(@Body body: Map<String, @JvmSuppressWildcards Any?>): ApiResult<Any>

    /**
     * Creates the authorization order. The precheck is authorizeDevices, which posts to
     * accredit/prechecks.
     */
    @POST("/api/v2/cloudmobile/accredit_orders")
    suspend fun createAuthorize(@Body body: Map<String, @JvmSuppressWildcards Any?>): ApiResult<CreateAuthorizeSuccess>

    /**
     * Cancels records under accredit_records, not under the orders path.
     */
    @POST("/api/v2/cloudmobile/accredit_records/cancel")
    suspend fun cancelAuthorize(@Body body: Map<String, @JvmSuppressWildcards Any?>): ApiResult<CancelAuthorizeSuccess>

    /**
     * 我授权给别人的订单
     */
    @GET("/api/v2/cloudmobile/accredit_orders")
    suspend fun getAuthorizeHistory(
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int
    ): ApiResult<AuthorizeOrderList>

    /**
     * 别人授权给我的订单
     */
    @GET("/api/v2/cloudmobile/accredited_orders")
    suspend fun getBeAuthorizedHistory(
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int
    ): ApiResult<AuthorizeOrderList>

    /**
     * Lists the records of one order the user granted to others. orderNo fills the path, and
     * paging goes in the query.
     */
    @GET("/api/v2/cloudmobile/accredit_orders/{order_no}/records")
    suspend fun getAuthorizeRecords(
        @Path("order_no") orderNo: String,
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int
    ): ApiResult<AuthorizeOrderRecordList>

    /**
     * The same listing for an order granted to the user, under accredited_orders.
     */
    @GET("/api/v2/cloudmobile/accredited_orders/{order_no}/records")
    suspend fun getBeAuthorizeRecords(
        @Path("order_no") orderNo: String,
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int
    ): ApiResult<AuthorizeOrderRecordList>
}
