/*
 * Keeps a paged list of the user's devices for a transfer screen and fills the adapter through the
 * base refresh/load-more presenter. A refresh fetches the first page, the mobile type list and the
 * full set of device ids in parallel, and resets paging. Load-more then fetches the following
 * pages. The mobile types saved by the last refresh are used to fill each device's type name. The
 * selectType value picks the fetch filters for every request.
 */
package com.zy16163.cloudphone.plugin.device.presenter

import androidx.lifecycle.lifecycleScope
import com.zy16163.cloudphone.api.data.RechargeTypeInfo
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.DeviceApi2
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.dataOrNull
import com.zy16163.cloudphone.core.StringRes3
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.code
import com.zy16163.cloudphone.core.getData
import com.zy16163.cloudphone.core.message
import com.zy16163.cloudphone.core.getSize
import com.zy16163.cloudphone.plugin.device.adapter.TransferDeviceListAdapter
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter
import kotlinx.coroutines.async
import com.zy16163.cloudphone.core.data

class TransferDevicePresenter(
    val selectType: String,
    adapter: TransferDeviceListAdapter
) : RefreshLoadListDataPresenter<DeviceInfo>(adapter) {

    /**
     * Set on each refresh from the mobile type list; stays null until a refresh succeeds, so pages
     * loaded before that get a null mobileTypeName.
     */
    private var rechargeTypes: List<RechargeTypeInfo>? = null

    /**
     * 设备id
     */
    var deviceIds: List<String> = ArrayList()
        /**
         * The backing list is an ArrayList that refresh casts and refills in place, so it must
         * stay an ArrayList and callers holding it see the updates.
         */
        private set

    /**
     * 当前页
     */
    private var page = 0

    /**
     * 分组id
     */
    private var groupId: String = DeviceGroupInfo.allGroupId

    /**
     * 页容量
     */
    private var pageSize = 20

    /**
     *  设置分组id
     */
    fun setGroupId(id: String) {
        // Only changes the filter for the next refresh or load-more; it triggers no reload by
        // itself.
        groupId = id
    }

    override fun loadMore() {
        super.loadMore()
        lifecycleOwner?.lifecycleScope?.launchWhenCreated {
            startLoadMore()

            val api = ServiceLocator.get("device", DeviceApi2::class.java)

            // "authorize" sends 6 as the third argument, and any other selectType sends 1; refresh
            // repeats the same choice.
            val request = when (selectType) {
                "authorize" -> {
                    api.fetchDevices(
                        page + 1,
                        pageSize,
                        6,
                        groupId = groupId
                    )
                }

                else -> {
                    api.fetchDevices(
                        page + 1,
                        pageSize,
                        1,
                        groupId = groupId
                    )
                }
            }

            // Both error kinds report the failure to the base class and show a toast, then return
            // before page is increased, so the next load-more asks for the same page again.
            val data = when (request) {
                is ApiResult.Failure -> {
                    loadMoreFailed(request.code, request.message)
                    ToastUtils.showToastText(request.message)
                    return@launchWhenCreated
                }

                is ApiResult.ErrorResult -> {
                    val code = request.code()
                    val message = request.message()
                    loadMoreFailed(code, message)
                    ToastUtils.showToastText(message)
                    return@launchWhenCreated
                }

                is ApiResult.Success -> {
                    request.data
                }
            }
            val re = data.devices

            //判断是否加载完所有数据
            val finished = re.getSize() == 0 || data.total <= (itemsSize + re.getSize())
            val h = mutableListOf<DeviceInfo>()
            re?.forEach { item ->
                item.mobileTypeName =
                    rechargeTypes?.find { type -> type.id == item.payRechargeTypeId }?.name
                h.add(item)
            }
            appendItems(h)
            // The counter only advances after a page is appended. A refresh leaves it at 0, so the
            // first load-more requests page 1.
            page++
            loadMoreFinished(!finished)
        }
    }

    override fun refresh() {
        super.refresh()
        lifecycleOwner?.lifecycleScope?.launchWhenCreated {
            startRefresh()

            // The three requests run concurrently in this scope and are awaited below, so the
            // refresh takes as long as the slowest one.
            val deviceResponseDeferred = async {
                val api = ServiceLocator.get("device", DeviceApi2::class.java)
                when (selectType) {
                    "authorize" -> {
                        api.fetchDevices(
                            0,
                            pageSize,
                            6,
                            groupId = groupId
                        )
                    }

                    else -> {
                        api.fetchDevices(
                            0,
                            pageSize,
                            1,
                            groupId = groupId
                        )
                    }
                }
            }

            val mobileTypeResponseDeferred = async {
                val api = ServiceLocator.get(DeviceApi::class.java)
                api.fetchMobileTypes()
            }

            val deviceIdsResponseDeferred = async {
                val api = ServiceLocator.get("device", DeviceApi2::class.java)
                when (selectType) {
                    "authorize" -> {
                        api.fetchDeviceIds(
                            groupId = groupId,
                            isAuthorize = true
                        )
                    }

                    else -> {
                        api.fetchDeviceIds(
                            groupId = groupId,
                            isPay = true
                        )
                    }
                }
            }

            val data = deviceResponseDeferred.await().dataOrNull()
            val mobileTypeListInfo = mobileTypeResponseDeferred.await().dataOrNull()
            val mobileIds = deviceIdsResponseDeferred.await().dataOrNull()

            // A failure of any one request shows a single toast, but the code still carries on.
            // The list is then replaced with an empty one, and paging is marked finished.
            if (data == null || mobileTypeListInfo == null || mobileIds == null) {
                ToastUtils.showToast(StringRes3.loadFailed)
            }

            rechargeTypes = mobileTypeListInfo?.data

            // Device ids are refreshed whenever their own request succeeds, even if the device or
            // mobile type requests failed.
            if (mobileIds != null) {
                (deviceIds as ArrayList<String>).clear()
                (deviceIds as ArrayList<String>).addAll(mobileIds)
            }

            var finished = true
            val h = mutableListOf<DeviceInfo>()
            if (data != null && mobileTypeListInfo != null && mobileIds != null) {
                // For example, total 20 with 20 devices on the first page gives finished, so no
                // load-more is offered.
                finished = data.total <= data.devices.getSize()
                data.devices?.forEach { item ->
                    item.mobileTypeName =
                        rechargeTypes?.find { type -> type.id == item.payRechargeTypeId }?.name
                    h.add(item)
                }
            }
            page = 0
            setItems(h)
            refreshFinished(!finished)
        }
    }

    override fun areItemsTheSame(oldItem: DeviceInfo?, newItem: DeviceInfo?): Boolean {
        // Rows count as the same item by id alone, and two null items also match.
        return oldItem?.id == newItem?.id
    }

    override fun areContentsTheSame(oldItem: DeviceInfo?, newItem: DeviceInfo?): Boolean {
        // Only these four fields are compared, so a change in any other field of a device does not
        // rebind its row.
        return oldItem?.id == newItem?.id && oldItem?.mobileTypeName == newItem?.mobileTypeName && oldItem?.name == newItem?.name && oldItem?.expireTime == newItem?.expireTime
    }
}
