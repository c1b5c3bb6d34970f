/*
 * Shows a paged list of device authorization records, in one of two modes set by a boolean
 * argument. The flag is passed to the adapter, the presenter and the detail page, and it also
 * picks the empty-state text. onViewCreated builds the adapter and presenter. It then connects the
 * loader layout's loading, empty and error views and the recycler view's load-more and refresh
 * hooks to the presenter, and finally attaches it. The first load starts from onVisible on the
 * first visible pass. Tapping an item opens its detail page by order number.
 */
package com.zy16163.cloudphone.plugin.device.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.zy16163.cloudphone.common.FragmentDeviceAuthorizeHistoryBinding
import com.zy16163.cloudphone.core.ListLoadCallback
import com.alibaba.android.arouter.launcher.ARouter as Router
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.commonui.view.LoaderLayout
import com.zy16163.cloudphone.commonui.view.easyrv.ClassicLoadMoreView
import com.zy16163.cloudphone.plugin.device.adapter.DeviceAuthorizeHistoryAdapter
import com.zy16163.cloudphone.plugin.device.presenter.AuthorizeHistoryPresenter
import com.zy16163.cloudphone.plugin.export.BaseFragment

class DeviceAuthorizeHistoryFragment : BaseFragment() {

    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewBinding: FragmentDeviceAuthorizeHistoryBinding
    /**
     * Stays null until onViewCreated creates it, so the safe call in onVisible does no loading
     * before that point.
     */
    private var presenter: AuthorizeHistoryPresenter? = null
    companion object {
        /**
         * newInstance writes under this key and onViewCreated reads it back. It is also the same
         * text as the extra name sent to the detail page.
         */
        private const val BE_AUTHORIZED_FLAG_KEY = "BE_AUTHORIZED_FLAG"

        /**
         * The flag goes into the arguments Bundle, which Android restores when it recreates the
         * fragment.
         */
        fun newInstance(beAuthorized: Boolean) = DeviceAuthorizeHistoryFragment().apply {
            arguments = Bundle().apply {
                putBoolean(flagKey, beAuthorized)
            }
        }

        /**
         * Returns the private constant, so callers outside the class can use the same key.
         */
        val flagKey: String
            get() = BE_AUTHORIZED_FLAG_KEY

        private fun retryInitialLoad(presenter: AuthorizeHistoryPresenter) {
            presenter.refresh()
        }

        private fun loadMore(presenter: AuthorizeHistoryPresenter) {
            presenter.loadMore()
        }

        /**
         * Returns the presenter's isRefreshing value unchanged; the recycler view asks for it
         * through setOnRefreshChecker.
         */
        private fun canRefresh(presenter: AuthorizeHistoryPresenter): Boolean {
            return presenter.isRefreshing
        }
    }

    /**
     * The list is loaded the first time the page becomes visible after its view is created.
     */
    override fun onVisible(first: Boolean) {
        super.onVisible(first)
        // Only the first visible pass calls refresh; later passes keep the list that is already
        // loaded.
        if (first) {
            presenter?.refresh()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = FragmentDeviceAuthorizeHistoryBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the arguments or the key are missing, the mode falls back to false.
        val beAuthorized: Boolean = arguments?.getBoolean(BE_AUTHORIZED_FLAG_KEY) ?: false

        // The click handler sends the record's orderNo and the same mode flag, so the detail page
        // opens in the list's mode.
        val adapter = DeviceAuthorizeHistoryAdapter(beAuthorized) { orderInfo ->
            // 跳转到授权记录详情页
            Router.getInstance()
                .build("/device/DeviceAuthorizeHistoryDetailActivity")
                .withString("AUTHORIZE_ORDER_ID", orderInfo.orderNo)
                .withBoolean("BE_AUTHORIZED_FLAG", beAuthorized)
                .navigation(requireContext())
        }

        // The presenter receives the adapter so it can fill it. The local val is captured by the
        // retry, load-more and refresh lambdas below, and the field copy is used by onVisible.
        val presenter = AuthorizeHistoryPresenter(beAuthorized, adapter)
        this.presenter = presenter

        viewBinding.loaderLayout.setLoadingView(LoaderLayout.LoadingView(requireContext()))
        viewBinding.loaderLayout.setEmptyView(
            LoaderLayout.EmptyView(requireContext()).apply {
                if (beAuthorized) {
                    setDescText("暂无被授权记录")
                } else {
                    setDescText("暂无授权记录")
                }
            })
        // Retry after an error goes through refresh, the same path as the first load.
        viewBinding.loaderLayout.setErrorView(LoaderLayout.ErrorView(requireContext()))
            .setRetryCallback { retryInitialLoad(presenter) }

        viewBinding.recyclerView.apply {
            // With no item animator, list changes appear without the default animations.
            itemAnimator = null
            layoutManager = LinearLayoutManager(requireContext())
            setAdapter(adapter)
            setLoadMoreView(ClassicLoadMoreView(context))
            setOnLoadMoreListener { loadMore(presenter) }
            setOnRefreshChecker { canRefresh(presenter) }
            // The 16 is converted from dp to pixels for the current screen density.
            addItemDecoration(
                SpaceItemDecoration()
                    .setSpacing(0, 16.intDpToPx(), 0)
            )
        }

        // Both views are handed to the callback, which lets load results drive the loader states
        // and the list.
        presenter.setListener(
            ListLoadCallback(
                loaderLayout = viewBinding.loaderLayout,
                recyclerView = viewBinding.recyclerView
            )
        )

        // Attaching is the last step, after the adapter, views and listener are all in place.
        presenter.attach(this)
    }
}
