/*
 * Implements DeviceApi2 by forwarding each query to the DeviceApi found in ServiceLocator,
 * renaming arguments to that API's parameter names. Only the group filter changes on the way: the
 * all-devices group id is sent as null.
 */
package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.api.device.data.DeviceResponse
import com.zy16163.cloudphone.api.device.data.RegionDeviceIdInfo
import com.zy16163.cloudphone.api.device.data.RegionGatewayInfo

/**
 * 设备列表查询，经 [DeviceApi] 请求服务器；“全部设备”分组不作为分组条件发送。
 */
class ClockState : DeviceApi2 {

    /**
     * Looked up on every call, so a service registered after this object is built is still found.
     */
    private fun api() = ServiceLocator.get(DeviceApi::class.java)

    /**
     * allGroupId gives null, so the request carries no group. Any other id, including null, passes
     * through unchanged.
     */
    private fun groupFilter(groupId: String?) = if (groupId == DeviceGroupInfo.allGroupId) null else groupId

    override suspend fun getDeviceList(
        pageIndex: Int,
        pageSize: Int,
        tag: Int?,
        groupId: String?,
        payRechargeTypeId: String?,
        packageName: String?,
        sort: String?
    ): ApiResult<DeviceResponse> = api().getDevices(
        page = pageIndex,
        pageSize = pageSize,
        pageTag = tag,
        groupId = groupFilter(groupId),
        packageName = packageName,
        payRechargeTypeId = payRechargeTypeId,
        sort = sort
    )

    override suspend fun getDevicesByIds(deviceIds: List<String>): ApiResult<DeviceResponse> =
        api().getDevices(deviceIds = deviceIds.joinToString(","))

    override suspend fun getDeviceIds(
        groupId: String?,
        tag: Int?,
        payRechargeTypeId: String?,
        packageName: String?
    ): ApiResult<List<String>> = api().getDeviceIds(
        pageTag = tag,
        groupId = groupFilter(groupId),
        packageName = packageName,
        payRechargeTypeId = payRechargeTypeId
    )

    override suspend fun getRegionGateways(): ApiResult<List<RegionGatewayInfo>> = api().getRegionGateways()

    override suspend fun getRegionDeviceIds(deviceIds: String): ApiResult<List<RegionDeviceIdInfo>> =
        api().getRegionDeviceIds(deviceIds)
}
