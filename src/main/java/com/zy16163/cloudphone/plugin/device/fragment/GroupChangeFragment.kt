/*
 * Lets the user move one device into another group. A presenter lists the groups, and clicking one
 * calls the device API to change the device's group. The DeviceInfo is read lazily from the
 * arguments, so its first read happens in onCreateView when the presenter is built. onViewCreated
 * wires the list, loader layout and click handler and attaches the presenter, and the first
 * onVisible starts the load. On success the fragment pops itself off the back stack and posts a
 * content refresh event.
 */
package com.zy16163.cloudphone.plugin.device.fragment

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import org.greenrobot.eventbus.EventBus as u20
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.commonui.view.LoaderLayout
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.GroupSelectAdapter
import com.zy16163.cloudphone.core.ListLoadCallback
import com.zy16163.cloudphone.core.ListLoaderBinding
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.errorCode
import com.zy16163.cloudphone.core.errorMessage
import com.zy16163.cloudphone.plugin.device.presenter.GroupChangePresenter
import com.zy16163.cloudphone.plugin.export.BaseFragment

class GroupChangeFragment() : BaseFragment() {
    // The deviceInfo rides in the arguments, so the fragment manager can recreate the fragment.
    constructor(deviceInfo: DeviceInfo) : this() {
        arguments = Bundle().apply { putSerializable("DEVICE_INFO", deviceInfo) }
    }
    /**
     * requireArguments throws if the no-arg constructor was used without setting arguments. The
     * cast assumes a DeviceInfo was stored under "DEVICE_INFO".
     */
    private val deviceInfo by lazy { requireArguments().getSerializable("DEVICE_INFO") as DeviceInfo }
    private lateinit var viewBinding: ListLoaderBinding
    private var presenter: GroupChangePresenter? = null
    private var adapter: GroupSelectAdapter? = null

    /**
     * Loads the group list the first time the page shows after its view is created.
     */
    override fun onVisible(first: Boolean) {
        super.onVisible(first)
        if (first) {
            presenter?.refresh()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        viewBinding = ListLoaderBinding.inflate(inflater, container, false)
        val adapter = GroupSelectAdapter()
        this.adapter = adapter
        presenter = GroupChangePresenter(
            adapter,
            deviceInfo
        )
        return viewBinding.root
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        val rv = viewBinding.recyclerView
        rv.itemAnimator = null
        rv.layoutManager = LinearLayoutManager(rv.context)
        // The click passes the id of the chosen target group.
        adapter?.onGroupClick = {
            changeGroup(it)
        }
        rv.adapter = adapter
        val loaderLayout = viewBinding.loaderLayout
        // The callback switches the loader layout between loading, error and content as the
        // presenter reports results.
        presenter?.setListener(ListLoadCallback(loaderLayout = loaderLayout, recyclerView = rv))
        loaderLayout.setLoadingView(LoaderLayout.LoadingView(loaderLayout.context))
        loaderLayout.setErrorView(LoaderLayout.ErrorView(loaderLayout.context))
        loaderLayout.setRetryCallback {
            retryLoad()
        }
        presenter?.attach(this)
    }

    /**
     * The request runs in lifecycleScope, so it is cancelled when the fragment's lifecycle is
     * destroyed.
     */
    private fun changeGroup(toGroupId: String) {
        this.lifecycleScope
            .launch {
                val params = mutableMapOf<String, Any>()
                params["device_ids"] = listOf(deviceInfo.id)
                // The all-groups id is never sent. Choosing it sends only device_ids, for example
                // one id in a single-item list with no group_id.
                if (toGroupId != DeviceGroupInfo.allGroupId) {
                    params["group_id"] = toGroupId
                }
                val result = ServiceLocator.get(DeviceApi::class.java).changeDeviceGroup(params)
                // Both failure kinds show the server message in a toast and keep the page open.
                when (result) {
                    is ApiResult.Failure -> {
                        result.code
                        ToastUtils.showToastText(result.message)
                    }

                    is ApiResult.ErrorResult -> {
                        result.errorCode()
                        ToastUtils.showToastText(result.errorMessage())
                    }

                    is ApiResult.Success -> {
                        result.data
                        ToastUtils.showToastText("移动成功")
                        // On success, the fragment shows a fixed toast, pops itself, and then
                        // posts ContentRefreshEvent on the default EventBus.
                        parentFragmentManager.popBackStack()
                        u20.getDefault().post(
                            GroupContentFragment.ContentRefreshEvent()
                        )
                    }
                }
            }
    }

    /**
     * Called from the error view's retry; it reloads the group list through the presenter.
     */
    private fun retryLoad() {
        presenter?.refresh()
    }
}
