/*
 * Declares five abstract suspend queries for device lists, device ID lists and region data. Every
 * other method has a default body that only forwards to one of them with a subset of the filters,
 * so an implementer overrides just those five. fetchDeviceIds turns its flags into a tag, and
 * isAuthorize wins: both flags true give 6, only isPay gives 1, and neither gives no tag.
 */
package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.api.device.data.DeviceResponse
import com.zy16163.cloudphone.api.device.data.RegionDeviceIdInfo
import com.zy16163.cloudphone.api.device.data.RegionGatewayInfo

/**
 * 设备插件提供的设备列表查询（由 [ClockState] 实现）：“全部设备”分组按不筛选分组查询。
 * tag 按用途筛选设备：1 可转移，3 自己的设备，6 可授权。
 */
interface DeviceApi2 {

    /** 分页的设备列表，pageSize 为 0 时返回全部设备。 */
    suspend fun getDeviceList(
        pageIndex: Int = 0,
        pageSize: Int = 0,
        tag: Int? = null,
        groupId: String? = null,
        payRechargeTypeId: String? = null,
        packageName: String? = null,
        sort: String? = null
    ): ApiResult<DeviceResponse>

    /**
     * Looks up exactly the given device IDs, with none of the list filters applied.
     */
    suspend fun getDevicesByIds(deviceIds: List<String>): ApiResult<DeviceResponse>

    /** 与设备列表同样筛选的全部设备 ID。 */
    suspend fun getDeviceIds(
        groupId: String? = null,
        tag: Int? = null,
        payRechargeTypeId: String? = null,
        packageName: String? = null
    ): ApiResult<List<String>>

    suspend fun getRegionGateways(): ApiResult<List<RegionGatewayInfo>>

    /**
     * Takes the device IDs as one String, unlike getDevicesByIds, which takes a List.
     */
    suspend fun getRegionDeviceIds(deviceIds: String): ApiResult<List<RegionDeviceIdInfo>>

    /**
     * Forwards every filter except sort, which stays null.
     */
    suspend fun getDevices(
        page: Int,
        pageSize: Int,
        tag: Int? = null,
        groupId: String? = null,
        payRechargeTypeId: String? = null,
        packageName: String? = null
    ): ApiResult<DeviceResponse> = getDeviceList(page, pageSize, tag, groupId, payRechargeTypeId, packageName)

    /**
     * Forwards tag, group and sort; payRechargeTypeId and packageName stay null.
     */
    suspend fun fetchDevices(
        page: Int,
        pageSize: Int,
        tag: Int? = null,
        groupId: String? = null,
        sort: String? = null
    ): ApiResult<DeviceResponse> = getDeviceList(page, pageSize, tag, groupId, sort = sort)

    /**
     * Filters by group only, and a null groupId leaves the group unfiltered.
     */
    suspend fun getDevicesByGroup(page: Int, pageSize: Int, groupId: String? = null): ApiResult<DeviceResponse> =
        getDeviceList(page, pageSize, groupId = groupId)

    /**
     * This and the next two aliases pass the ID list unchanged to getDevicesByIds.
     */
    suspend fun fetchDevices(deviceIds: List<String>): ApiResult<DeviceResponse> = getDevicesByIds(deviceIds)

    suspend fun queryDevices(deviceIds: List<String>): ApiResult<DeviceResponse> = getDevicesByIds(deviceIds)

    suspend fun getControlledDevices(deviceIds: List<String>): ApiResult<DeviceResponse> = getDevicesByIds(deviceIds)

    /**
     * This and the next two aliases call getDeviceIds with the group alone, leaving tag and the
     * other filters null.
     */
    suspend fun getDeviceIdList(groupId: String?): ApiResult<List<String>> = getDeviceIds(groupId)

    suspend fun listDevices(groupId: String?): ApiResult<List<String>> = getDeviceIds(groupId)

    suspend fun getAllDeviceIds(groupId: String?): ApiResult<List<String>> = getDeviceIds(groupId)

    /** 可授权（isAuthorize）或可转移（isPay）设备的 ID。 */
    suspend fun fetchDeviceIds(
        groupId: String? = null,
        isAuthorize: Boolean = false,
        isPay: Boolean = false
    ): ApiResult<List<String>> = getDeviceIds(groupId, if (isAuthorize) 6 else if (isPay) 1 else null)
}
