package com.zy16163.cloudphone.plugin.presenter

/**
 * 分页列表数据持有者
 */
abstract class RecyclerRefreshLoadStatePresenter<T> protected constructor() :
    RefreshLoadListDataPresenter<T>(null!!) {

    /**
     * Always throws after logging.
     */
    override fun loadMore() {
        super.loadMore()
        throw null!!
    }
}
