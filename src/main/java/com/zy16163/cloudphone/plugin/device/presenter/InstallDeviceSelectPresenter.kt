/*
 * Supplies a paged list of devices to choose from, filtered by the current group and an optional
 * package name. refresh resets paging and fetches three things in parallel: the first page, the
 * mobile type catalogue and the full device id list. loadMore fetches the next page and labels
 * each device using the mobileTypes kept from the last refresh, so refresh must have run first for
 * names to appear. setGroupId only stores the filter; a later refresh applies it.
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
import com.zy16163.cloudphone.core.StringRes3
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.code
import com.zy16163.cloudphone.core.dataOrNull
import com.zy16163.cloudphone.core.message
import com.zy16163.cloudphone.core.getSize
import com.zy16163.cloudphone.plugin.device.adapter.InstallDeviceSelectAdapter
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter
import kotlinx.coroutines.async

class InstallDeviceSelectPresenter(private var packageName: String?, adapter: InstallDeviceSelectAdapter) :
    RefreshLoadListDataPresenter<DeviceInfo>(adapter) {
    private var page = 0

    /**
     * 当前分组下的设备 id，刷新时重新获取
     */
    val deviceIds = mutableListOf<String>()
    private var mobileTypes: List<RechargeTypeInfo>? = null
    private var groupId: String = DeviceGroupInfo.allGroupId

    init {
        // A blank package name is turned into null, so requests never carry an empty or
        // whitespace-only filter.
        if (packageName.isNullOrBlank()) {
            packageName = null
        }
    }

    /**
     * Page size is 20; hasMoreData in both paths assumes pages are this size.
     */
    private var pageSize: Int = 20

    override fun refresh() {
        super.refresh()
        // Nothing runs when lifecycleOwner is null; otherwise the block waits until the owner is
        // at least CREATED.
        lifecycleOwner?.lifecycleScope?.launchWhenCreated {
            startRefresh()
            this@InstallDeviceSelectPresenter.run {
                // Page resets to 0 here, so the next loadMore asks for page 1.
                page = 0
                // The three requests run concurrently and are awaited one after another below.
                val job = async {
                    ServiceLocator.getService("device", DeviceApi2::class.java)
                        .getDevices(page, pageSize, 3, groupId = groupId, packageName = packageName)
                }
                val job2 = async { ServiceLocator.create(DeviceApi::class.java).getMobileTypes() }
                val job3 = async {
                    ServiceLocator.getService("device", DeviceApi2::class.java)
                        .getDeviceIds(groupId = groupId, packageName = packageName)
                }

                val result = mutableListOf<DeviceInfo>()
                val deviceResponse = job.await().dataOrNull()
                val mobileTypeInfo = job2.await().dataOrNull()
                val deviceIds = job3.await().dataOrNull()
                var hasMoreData = false

                // A single toast covers a failure in any of the three requests.
                if (deviceResponse == null || mobileTypeInfo == null || deviceIds == null) {
                    ToastUtils.showToast(StringRes3.requestFailed)
                }

                mobileTypes = mobileTypeInfo?.data
                // The id list is replaced whenever its own request succeeds, even if the other two
                // failed.
                deviceIds?.let {
                    this@InstallDeviceSelectPresenter.deviceIds.clear()
                    this@InstallDeviceSelectPresenter.deviceIds.addAll(it)
                }

                if (deviceResponse != null && mobileTypeInfo != null && deviceIds != null) {
                    // For example, total 45 with 20 devices on this page gives true.
                    hasMoreData = deviceResponse.total > deviceResponse.devices.getSize()
                    // 按 payRechargeTypeId 匹配机型名称
                    deviceResponse.devices?.let { list ->
                        list.forEach {
                            // mobileTypeName becomes null when no type matches payRechargeTypeId.
                            it.mobileTypeName = mobileTypes?.firstOrNull { type -> type.id == it.payRechargeTypeId }?.name
                            result.add(it)
                        }
                    }
                }
                // If any request failed, result is empty, so the list is cleared rather than left
                // as it was.
                setItems(result)
                refreshFinished(hasMoreData)
            }

        }
    }

    override fun loadMore() {
        super.loadMore()
        lifecycleOwner?.lifecycleScope?.launchWhenCreated {
            startLoadMore()


            ServiceLocator.getService("device", DeviceApi2::class.java)
                .getDevices(page + 1, pageSize, 3, groupId = groupId, packageName = packageName).run {
                // Both failure branches return before page++, so the next loadMore asks for the
                // same page again.
                if (this is ApiResult.Failure) {
                    loadMoreFailed(this.code, this.message)
                    ToastUtils.showToastText(this.message)
                    return@launchWhenCreated
                } else if (this is ApiResult.ErrorResult) {
                    loadMoreFailed(this.code(), this.message())
                    ToastUtils.showToastText(this.message())
                    return@launchWhenCreated
                }

                val result = (this as ApiResult.Success).data
                val list = result.devices
                val hasMoreData =
                    !(list.getSize() == 0 || result.total <= this@InstallDeviceSelectPresenter.itemsSize + list.getSize())
                val r = mutableListOf<DeviceInfo>()
                list?.forEach {
                    it.mobileTypeName = mobileTypes?.firstOrNull { type -> type.id == it.payRechargeTypeId }?.name
                    r.add(it)
                }
                appendItems(r)

                // page advances only after the items have been appended.
                page++
                loadMoreFinished(hasMoreData)
            }
        }
    }

    /**
     * Items count as the same entry when their ids match, and two null items also match.
     */
    override fun areItemsTheSame(oldItem: DeviceInfo?, newItem: DeviceInfo?): Boolean {
        return oldItem?.id == newItem?.id
    }

    /**
     * Only id, type name, name and expireTime are compared, so changes to other fields won't
     * redraw a row.
     */
    override fun areContentsTheSame(oldItem: DeviceInfo?, newItem: DeviceInfo?): Boolean {
        return oldItem?.id == newItem?.id &&
                oldItem?.mobileTypeName == newItem?.mobileTypeName &&
                oldItem?.name == newItem?.name &&
                oldItem?.expireTime == newItem?.expireTime
    }

    /**
     * This does not reload anything; call refresh to fetch with the new group.
     */
    fun setGroupId(groupId: String) {
        this.groupId = groupId
    }
}
