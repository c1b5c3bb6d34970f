/*
 * Shows a paged list of devices, filtered by the chosen recharge type and the current device
 * group, in an ExchangeDeviceSelectAdapter through the base list presenter. refresh fetches the
 * first page, the mobile type list and the already-selected device ids in parallel. It caches the
 * types and ids, then replaces the list. loadMore fetches the next page and appends it. Each
 * device gets a display type name from the cached types, so loadMore can only label devices after
 * a refresh has loaded those types. Call updateDeviceGroupId before refresh for a new group to
 * take effect.
 */
package com.zy16163.cloudphone.plugin.device.presenter

import androidx.lifecycle.lifecycleScope
import com.zy16163.cloudphone.api.data.RechargeTypeInfo
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.api.device.data.DeviceResponse
import com.zy16163.cloudphone.api.device.data.MobileTypeListInfo
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.DeviceApi2
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.StringRes3
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.getSize
import com.zy16163.cloudphone.plugin.device.adapter.ExchangeDeviceSelectAdapter
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter
import kotlinx.coroutines.async

/**
 * selectIds returns the same list that refresh clears and refills, so callers see each new
 * selection. pageNum counts the pages that loadMore has appended after the first.
 */
class ExchangeDeviceSelectPresenter(
    selectRechargeTypeInfo: RechargeTypeInfo,
    adapter: ExchangeDeviceSelectAdapter
) : RefreshLoadListDataPresenter<DeviceInfo>(adapter) {
    /**
     * 选中的充值类型
     */
    private val selectedRechargeType: RechargeTypeInfo = selectRechargeTypeInfo

    /**
     * 设备分组的ID
     */
    private var deviceGroupId: String = DeviceGroupInfo.allGroupId

    /**
     * 每页加载多少
     */
    private var pageSize = 20

    /**
     * 已经成功刷新过的页数
     */
    private var pageNum = 0

    /**
     * 当前的充值方式
     */
    private var mobileTypes: List<RechargeTypeInfo>? = null

    /**
     * 已经选中的设备
     */
    private val selectedIds = ArrayList<String>()

    /**
     * 已经选择的设备的ids
     */
    val selectIds: List<String>
        get() = selectedIds

    /**
     * Only stores the id. The shown list keeps its contents until the next refresh or loadMore
     * sends a request with it.
     */
    fun updateDeviceGroupId(id: String) {
        deviceGroupId = id
    }

    /**
     * Two null items count as the same, since null == null.
     */
    override fun areItemsTheSame(oldItem: DeviceInfo?, newItem: DeviceInfo?): Boolean {
        return oldItem?.id == newItem?.id
    }

    /**
     * Only id, type name, name and expire time are compared, so a change in any other field of a
     * device with the same id is not treated as a content change.
     */
    override fun areContentsTheSame(oldItem: DeviceInfo?, newItem: DeviceInfo?): Boolean {
        return oldItem?.id == newItem?.id
                && oldItem?.mobileTypeName == newItem?.mobileTypeName
                && oldItem?.name == newItem?.name
                && oldItem?.expireTime == newItem?.expireTime
    }

    /**
     * Requests page pageNum + 1 with the same filters as refresh. Right after a refresh pageNum is
     * 0, so the first call asks for page 1. If lifecycleOwner is null, super.loadMore() has
     * already run but no request starts.
     */
    override fun loadMore() {
        super.loadMore()
        lifecycleOwner?.lifecycleScope?.launchWhenCreated {
            startLoadMore()
            val response =
                ServiceLocator.getService("device", DeviceApi2::class.java).getDevices(
                    pageNum + 1,
                    pageSize,
                    3,
                    groupId = deviceGroupId,
                    payRechargeTypeId = selectedRechargeType.realPayRechargeTypeId
                )

            when (response) {
                is ApiResult.Failure -> {
                    // Both failure branches report the error to the base presenter first and then
                    // show the message as a toast.
                    loadMoreFailed(response.code, response.message)
                    ToastUtils.showToastText(response.message)
                }

                is ApiResult.ErrorResult -> {
                    val code = ApiErrorHelper.getErrorCode(response)
                    val message = ApiErrorHelper.getErrorMessage(response)

                    loadMoreFailed(code, message)
                    ToastUtils.showToastText(message)
                }

                is ApiResult.Success -> {
                    val deviceResponse = response.data
                    // For example, a total of 45 with 20 items shown and 20 returned gives 45 >
                    // 40, so more pages remain. The next 5 give 45 > 45, which is false.
                    val hasMore = deviceResponse.total > itemsSize + deviceResponse.devices.getSize()
                    val items = ArrayList<DeviceInfo>()
                    // A device whose payRechargeTypeId matches no cached type gets a null type
                    // name. So does every device when no types are cached.
                    deviceResponse.devices?.forEach { device ->
                        device.mobileTypeName = mobileTypes?.find { showType ->
                                    showType.realPayRechargeTypeId == device.payRechargeTypeId
                                }?.name
                        items += device
                    }
                    appendItems(items)
                    // Incremented only after a successful append, so a page that failed is
                    // requested again on the next call.
                    pageNum++
                    loadMoreFinished(hasMore)
                }
            }
        }
    }

    override fun refresh() {
        super.refresh()
        lifecycleOwner?.lifecycleScope?.launchWhenCreated {
            startRefresh()
            // Reset before the requests, so the first page is requested as 0 and later loadMore
            // calls continue from page 1.
            pageNum = 0

            // The three requests run at the same time. Each is awaited below and unwrapped to a
            // nullable value.
            val deviceResponseResult = async {
                ServiceLocator.getService("device", DeviceApi2::class.java)
                    .getDevices(
                        pageNum,
                        pageSize,
                        3,
                        groupId = deviceGroupId,
                        payRechargeTypeId = selectedRechargeType.realPayRechargeTypeId
                    )
            }

            val mobileTypeResult = async {
                ServiceLocator.getService(DeviceApi::class.java).getMobileTypes()
            }
            val selectedResult = async {
                ServiceLocator.getService("device", DeviceApi2::class.java)
                    .getDeviceIds(
                        payRechargeTypeId = selectedRechargeType.realPayRechargeTypeId,
                        groupId = deviceGroupId
                    )
            }

            val deviceResponse: DeviceResponse? = ApiErrorHelper.unwrap(deviceResponseResult.await())
            val mobileTypeResponse: MobileTypeListInfo? = ApiErrorHelper.unwrap(mobileTypeResult.await())
            val selectedIds: List<String>? = ApiErrorHelper.unwrap(selectedResult.await())

            // A single toast covers a failure of any of the three requests.
            if (deviceResponse == null || mobileTypeResponse == null || selectedIds == null) {
                ToastUtils.showToast(StringRes3.update_failed_and_try_again_later)
            }
            // Stored even when null, which leaves later loadMore pages without type names.
            this@ExchangeDeviceSelectPresenter.mobileTypes = mobileTypeResponse?.data

            // If the id request failed, the previous selection is kept rather than cleared.
            if (selectedIds != null) {
                this@ExchangeDeviceSelectPresenter.selectedIds.clear()
                this@ExchangeDeviceSelectPresenter.selectedIds += selectedIds
            }

            val hasMore: Boolean
            val items = ArrayList<DeviceInfo>()

            // If any request failed, the list is replaced with an empty one and no more pages are
            // offered, even when the device page itself loaded.
            if (deviceResponse == null || mobileTypeResponse == null || selectedIds == null) {
                hasMore = false
            } else {
                // Only this page's size is compared, because setItems replaces the whole list. For
                // example, a total of 45 with 20 devices gives true.
                hasMore = deviceResponse.total > deviceResponse.devices.getSize()
                deviceResponse.devices?.forEach { device ->
                    device.mobileTypeName = mobileTypes?.find {
                        it.realPayRechargeTypeId == device.payRechargeTypeId
                    }?.name
                    items += device
                }
            }
            setItems(items)
            refreshFinished(hasMore)
        }
    }
}
