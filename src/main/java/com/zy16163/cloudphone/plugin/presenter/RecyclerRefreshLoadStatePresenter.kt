/*
 * A paging presenter bound to a header/footer adapter whose loadMore first runs the parent's
 * loadMore.
 */
package com.zy16163.cloudphone.plugin.presenter

import com.zy16163.cloudphone.core.HeaderFooterRecyclerAdapter

/**
 * 分页列表数据持有者
 */
abstract class RecyclerRefreshLoadStatePresenter<T> protected constructor(adapter: HeaderFooterRecyclerAdapter<*, T>) :
    RefreshLoadListDataPresenter<T>(adapter) {

    override fun loadMore() {
        super.loadMore()
        throw null!!
    }
}
