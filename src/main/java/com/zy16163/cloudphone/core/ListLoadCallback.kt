/*
 * Turns a RefreshLoadListDataPresenter's refresh and load-more events into view states. A refresh
 * start records whether items are already shown. Completion and error then choose between the
 * loader's content, empty and error states or a toast. Load-more events only move the list footer.
 * Null views are skipped, so one callback can drive any subset of them.
 */
package com.zy16163.cloudphone.core

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.zy16163.cloudphone.commonui.view.LoaderLayout
import com.zy16163.cloudphone.commonui.view.easyrv.EasyRecyclerView
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter

/**
 * Shows a paged list's load state on the views given: the pull-to-refresh header, the loader's
 * loading, empty and error views, and the list's load-more footer. Any of them may be left out.
 * With showEmptyView false an empty result shows the (empty) content instead of the empty view.
 */
open class ListLoadCallback(
    private val refreshLayout: RefreshLayout? = null,
    private val loaderLayout: LoaderLayout? = null,
    private val recyclerView: EasyRecyclerView? = null,
    private val showEmptyView: Boolean = true,
) : RefreshLoadListDataPresenter.Listener() {

    /**
     * Whether the list shows items; a failed refresh then keeps them and only shows a toast.
     */
    private var hasItems = false

    override fun onRefreshStart(hasItems: Boolean) {
        this.hasItems = hasItems
        // The spinner covers the list only on a first load that the pull header is not showing.
        if (!this.hasItems && refreshLayout?.isRefreshing != true) {
            loaderLayout?.showLoading()
        }
    }

    override fun onRefreshComplete(isEmpty: Boolean, hasMore: Boolean) {
        // Updated here so a later refresh error knows whether old items are still on screen.
        hasItems = !isEmpty
        refreshLayout?.finishRefresh()
        if (isEmpty && showEmptyView) {
            loaderLayout?.showEmpty()
        } else {
            loaderLayout?.showContent()
        }
        // More pages gives NORMAL, an empty result IDLE, and a filled last page NO_MORE.
        recyclerView?.setLoadMoreState(
            when {
                hasMore -> EasyRecyclerView.LOAD_MORE_NORMAL
                isEmpty -> EasyRecyclerView.LOAD_MORE_IDLE
                else -> EasyRecyclerView.LOAD_MORE_NO_MORE
            }
        )
    }

    override fun onRefreshError(code: Int, msg: String) {
        // finishRefresh(false) closes the pull header as failed.
        refreshLayout?.finishRefresh(false)
        if (hasItems) {
            ToastUtils.showToastText(msg)
        } else {
            loaderLayout?.showError()
        }
    }

    override fun onLoadMoreStart() {
        recyclerView?.setLoadMoreState(EasyRecyclerView.LOAD_MORE_LOADING)
    }

    override fun onLoadMoreComplete(hasMore: Boolean) {
        recyclerView?.setLoadMoreState(
            if (hasMore) EasyRecyclerView.LOAD_MORE_NORMAL else EasyRecyclerView.LOAD_MORE_NO_MORE
        )
    }

    override fun onLoadMoreError(code: Int, msg: String) {
        // Only the footer shows the failure; the rows already loaded stay.
        recyclerView?.setLoadMoreState(EasyRecyclerView.LOAD_MORE_ERROR)
    }
}
