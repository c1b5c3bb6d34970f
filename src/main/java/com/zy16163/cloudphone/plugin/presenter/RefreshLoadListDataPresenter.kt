/*
 * Adds refresh and load-more state to the adapter-backed presenter. Subclasses override refresh
 * and loadMore, whose base versions only log, and report progress through the start, finished and
 * failed methods. Those methods update the flags and hasMore and notify the optional Listener.
 * Data enters through setItems or appendItems, which always go through submitList so the diff
 * drives adapter updates.
 */
package com.zy16163.cloudphone.plugin.presenter

import com.zy16163.cloudphone.core.HeaderFooterRecyclerAdapter
import com.zy16163.cloudphone.core.Logger2

/**
 * 分页列表数据持有者
 *
 */
abstract class RefreshLoadListDataPresenter<T>(adapter: HeaderFooterRecyclerAdapter<*, T>) :
    HeaderFooterRecyclerPresenter<T>(adapter) {
    abstract class Listener {
        abstract fun onRefreshError(code: Int, msg: String)

        // 刷新成功时调用
        abstract fun onRefreshComplete(isEmpty: Boolean, hasMore: Boolean)

        /**
         * hasItems is true when items are already shown at refresh start.
         */
        open fun onRefreshStart(hasItems: Boolean) {}

        abstract fun onLoadMoreError(code: Int, msg: String)

        abstract fun onLoadMoreComplete(hasMore: Boolean)

        open fun onLoadMoreStart() {}
    }

    private val tag3 = "RefreshLoadListDataPresenter"
    private var listener: Listener? = null
    /**
     * Changed only by the start, finished and failed methods and read through isRefreshing and
     * isLoadingMore.
     */
    private var refreshing = false
    private var loadingMore = false

    // 标记是否还有更多页
    var hasMore = false
        private set

    open fun refresh() {
        Logger2.info(tag3, "$this, refresh")
    }

    open fun loadMore() {
        Logger2.info(tag3, "$this, loadMore")
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * A null list is ignored. Prepending an empty list does nothing, but a non-prepend call
     * replaces the list, so passing an empty list clears it.
     */
    open fun setItems(items: List<T>?, prepend: Boolean = false) {
        if (items != null) {
            if (prepend) {
                if (items.isNotEmpty()) {
                    // Copies the current items and inserts the new ones in front. Example: current
                    // [c,d] with prepend [a,b] gives [a,b,c,d].
                    val newItems = ArrayList(this.items)
                    newItems.addAll(0, items)
                    submitList(newItems)
                }
            } else {
                submitList(items)
            }
        }
    }

    open fun appendItems(items: List<T>?) {
        Logger2.info(tag3, "$this, onLoadMore ${items?.size}")
        // A null or empty list is ignored. Otherwise the new items are appended to a copy of the
        // current list.
        if (items != null && items.isNotEmpty()) {
            val newItems = ArrayList(this.items)
            newItems.addAll(items)
            submitList(newItems)
        }
    }

    fun startLoadMore() {
        loadingMore = true
        hasMore = false
        listener?.onLoadMoreStart()
    }

    fun loadMoreFinished(hasMore: Boolean) {
        loadingMore = false
        this.hasMore = hasMore
        listener?.onLoadMoreComplete(hasMore)
    }

    fun startRefresh() {
        refreshing = true
        hasMore = false
        // hasItems reflects the list before any new data arrives.
        listener?.onRefreshStart(itemsSize > 0)
    }

    fun refreshFinished(hasMore: Boolean) {
        refreshing = false
        this.hasMore = hasMore
        // isEmpty uses the size at call time, and submitList updates items at once, so calling
        // setItems before refreshFinished makes isEmpty reflect the new data.
        listener?.onRefreshComplete(itemsSize == 0, hasMore)
    }

    fun loadMoreFailed(code: Int, msg: String) {
        loadingMore = false
        listener?.onLoadMoreError(code, msg)
    }

    fun refreshFailed(code: Int, msg: String) {
        refreshing = false
        listener?.onRefreshError(code, msg)
    }

    val isLoadingMore: Boolean get() = loadingMore

    val isRefreshing: Boolean get() = refreshing
}
