/*
 * Loads a paged list of devices for one group into a refreshable list adapter. A refresh fetches
 * the first page, the recharge types and the group's device ids together, stores the types and
 * ids, and replaces the list. Each later load-more fetches the next page and appends it. Both
 * paths label each device with the name of its matching recharge type, so load-more relies on the
 * types stored by an earlier refresh. The page counter and group id are shared state: refresh
 * resets the counter, and load-more advances it only on success.
 */
package com.zy16163.cloudphone.plugin.device.presenter

import androidx.lifecycle.lifecycleScope
import com.zy16163.cloudphone.api.data.RechargeTypeInfo
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.DeviceApi2
import com.zy16163.cloudphone.core.DeviceService
import com.zy16163.cloudphone.core.HeaderFooterRecyclerAdapter
import com.zy16163.cloudphone.core.StringRes
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.dataOrNull
import com.zy16163.cloudphone.core.getSize
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter
import kotlinx.coroutines.async

class ProxyDevicePresenter(adapter: HeaderFooterRecyclerAdapter<*, DeviceInfo>) :
    RefreshLoadListDataPresenter<DeviceInfo>(adapter) {
    /**
     * Group whose devices are fetched; starts at the all-groups id.
     */
    private var deviceGroupId: String = DeviceGroupInfo.allGroupId
    /**
     * Set on each refresh and null when that request failed, in which case load-more leaves
     * mobileTypeName null.
     */
    private var rechargeTypes: List<RechargeTypeInfo>? = null
    /**
     * Index of the last page loaded; refresh loads index 0, so the first load-more asks for 1.
     */
    private var page: Int = 0
    private val pageSize: Int = 20
    /**
     * Ids of every device in the group, replaced only when the ids request succeeds, so a failed
     * refresh keeps the previous ids.
     */
    val deviceIds = mutableListOf<String>()

    override fun loadMore() {
        super.loadMore()
        // Nothing runs without a lifecycle owner, and the block waits while the owner is not
        // resumed.
        lifecycleOwner?.lifecycleScope?.launchWhenResumed {
            startLoadMore()
            val deviceApi = ServiceLocator.get("device", DeviceApi2::class.java)
            val response = deviceApi.getDeviceList(
                pageIndex = page + 1,
                pageSize = pageSize,
                tag = 3,
                groupId = deviceGroupId
            )
            when (response) {
                is ApiResult.Failure -> {
                    loadMoreFailed(response.code, response.message)
                    ToastUtils.showToastText(response.message)
                }
                is ApiResult.ErrorResult -> {
                    val code = ApiErrorHelper.code(response)
                    val message = ApiErrorHelper.message(response)
                    loadMoreFailed(code, message)
                    ToastUtils.showToastText(message)
                }
                is ApiResult.Success -> {
                    val deviceLibraryResponse = response.data
                    // Example: total 45 with 40 items already held and 5 new devices gives 45 <=
                    // 45, so loading stops; an empty page also stops it. itemsSize is read before
                    // appendItems adds this page.
                    val isFinished = deviceLibraryResponse.let {
                        it.devices.getSize() == 0 || it.total <= itemsSize + it.devices.getSize()
                    }
                    val items = mutableListOf<DeviceInfo>().apply {
                        deviceLibraryResponse.devices?.forEach {
                            // The first recharge type with a matching id supplies the name, and
                            // the device object is changed in place.
                            val mobileTypeName = rechargeTypes?.firstOrNull { rt ->
                                rt.id == it.payRechargeTypeId
                            }?.name
                            it.mobileTypeName = mobileTypeName
                            add(it)
                        }
                    }
                    appendItems(items)
                    // Advanced only after a successful page, so a failed load-more retries the
                    // same page.
                    page++
                    loadMoreFinished(!isFinished)
                }
            }
        }
    }

    override fun refresh() {
        super.refresh()
        lifecycleOwner?.lifecycleScope?.launchWhenResumed {
            startRefresh()
            // The first page, the mobile types and the device ids are requested in parallel
            val deviceLibraryResponseDeferred = async {
                val deviceApi = ServiceLocator.get("device", DeviceApi2::class.java)
                deviceApi.getDeviceList(
                    pageIndex = 0,
                    pageSize = pageSize,
                    tag = 3,
                    groupId = deviceGroupId
                )
            }
            val mobileTypesResponseDeferred = async {
                val api = ServiceLocator.create(DeviceApi::class.java)
                api.getMobileTypes()
            }
            val deviceIdsResponseDeferred = async {
                val deviceApi = ServiceLocator.get("device", DeviceApi2::class.java)
                deviceApi.getDeviceIds(groupId = deviceGroupId)
            }
            val deviceLibraryResponse = deviceLibraryResponseDeferred.await().dataOrNull
            val mobileTypesResponse = mobileTypesResponseDeferred.await().dataOrNull
            val deviceIdsResponse = deviceIdsResponseDeferred.await().dataOrNull
            // Any single failure shows one toast.
            if (deviceLibraryResponse == null || mobileTypesResponse == null || deviceIdsResponse == null) {
                ToastUtils.showToast(StringRes.loadFailed)
            }
            rechargeTypes = mobileTypesResponse?.data
            if (deviceIdsResponse != null) {
                deviceIds.clear()
                deviceIds.addAll(deviceIdsResponse)
            }
            var finished = true
            val items = mutableListOf<DeviceInfo>().apply {
                // All three requests must succeed for the page to be shown; otherwise the list is
                // emptied and finished stays true, which turns load-more off.
                if (deviceLibraryResponse != null && mobileTypesResponse != null && deviceIdsResponse != null) {
                    // Example: total 45 with 20 devices on the first page leaves more to load.
                    if (deviceLibraryResponse.total > deviceLibraryResponse.devices.getSize()) {
                        finished = false
                    }
                    deviceLibraryResponse.devices?.forEach {
                        val mobileTypeName = rechargeTypes?.firstOrNull { rt ->
                            rt.id == it.payRechargeTypeId
                        }?.name
                        it.mobileTypeName = mobileTypeName
                        add(it)
                    }
                }
            }
            // Reset so that the next load-more asks for page 1, whatever was loaded before.
            page = 0
            setItems(items)
            refreshFinished(!finished)
        }
    }

    override fun areItemsTheSame(oldItem: DeviceInfo?, newItem: DeviceInfo?): Boolean {
        return oldItem?.id == newItem?.id
    }

    override fun areContentsTheSame(oldItem: DeviceInfo?, newItem: DeviceInfo?): Boolean {
        // Only these four fields decide whether a row is redrawn, so changes to other fields of
        // the same id are not picked up.
        return oldItem?.id == newItem?.id &&
                oldItem?.mobileTypeName == newItem?.mobileTypeName &&
                oldItem?.name == newItem?.name &&
                oldItem?.expireTime == newItem?.expireTime
    }

    /**
     * Only stores the id; the new group takes effect on the next refresh or load-more, which the
     * caller must start.
     */
    fun setDeviceGroupId(id: String) {
        deviceGroupId = id
    }
}
