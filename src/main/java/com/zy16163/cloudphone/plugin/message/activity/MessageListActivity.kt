/*
 * Shows the user's in-app messages as a list with pull-to-refresh and load-more, and lets them
 * mark all messages read or open a single message. onCreate gives MessageListAdapter to
 * MessageListPresenter, which reports load state through a MessageListController built on the
 * loader, recycler and refresh views. The refresh listener calls presenter.refresh and the
 * recycler's load-more listener calls presenter.loadMore. Both the title-bar action and item
 * clicks call MessageApi.markRead in a lifecycle-bound coroutine and branch on the three ApiResult
 * cases. The presenter is attached only after every view is configured, and the first load then
 * starts through autoRefresh.
 */
package com.zy16163.cloudphone.plugin.message.activity

import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zy16163.cloudphone.commonui.view.LoaderLayout
import com.zy16163.cloudphone.commonui.view.easyrv.ClassicLoadMoreView
import com.zy16163.cloudphone.commonui.view.easyrv.EasyRecyclerView
import com.zy16163.cloudphone.core.ActivityMessageListBinding
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.AppColors
import com.zy16163.cloudphone.core.AppEnv
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.CGServiceRouterProvider
import com.zy16163.cloudphone.core.DialogHelper
import com.zy16163.cloudphone.core.ListLoadCallback
import com.zy16163.cloudphone.core.MessageApi
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.WebFeatureFlags
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.core.setFakeBold
import com.zy16163.cloudphone.api.message.data.MessageReadStatusParam
import com.zy16163.cloudphone.network.CGService
import com.zy16163.cloudphone.plugin.message.adapter.MessageListAdapter
import com.zy16163.cloudphone.plugin.message.presenter.MessageListPresenter

/**
 * Registers this activity with ARouter, so other modules can open it by this path string instead
 * of by class.
 */
@Route(path = "/message/MessageListActivity")
class MessageListActivity : BaseActivity() {
    private val tag = "MessageListActivity"
    /**
     * Assigned first thing in onCreate; any access before that throws because the property is
     * lateinit.
     */
    private lateinit var mBinding: ActivityMessageListBinding
    /**
     * Adds nothing to ListLoadCallback and only passes it the three views; the presenter receives
     * an instance through setListener.
     */
    class MessageListController(
        loaderLayout: LoaderLayout,
        recyclerView: EasyRecyclerView,
        refreshLayout: SmartRefreshLayout
    ) : ListLoadCallback(refreshLayout, loaderLayout, recyclerView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityMessageListBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        val actionBar = getTitleBar()

        actionBar?.apply {
            setTitle("站内信")
            val rightView = TextView(this@MessageListActivity).apply {
                text = "全部已读"
                setFakeBold(true)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                setTextColor(ContextCompat.getColor(this@MessageListActivity, AppColors.highlight))
                setOnClickFastListener {
                    val dialog = DialogHelper.showLoading(this@MessageListActivity)
                    dialog.show()
                    // The loading dialog is shown before launching, so it covers the whole
                    // request. launchWhenResumed suspends the block while the activity is not
                    // resumed and cancels it when the lifecycle is destroyed.
                    lifecycleScope.launchWhenResumed {
                        val api = ServiceLocator.getService(MessageApi::class.java)
                        // Built with default arguments, unlike the item-click request below, which
                        // passes a single id in messageIds.
                        val param = MessageReadStatusParam()

                        val result = api.markRead(param)
                        // Every branch dismisses the loading dialog, so it never outlives a
                        // completed request.
                        when (result) {
                            is ApiResult.Success -> {
                                val model = result.data
                                dialog.dismiss()
                                // autoRefresh fires the refresh listener set further down, so
                                // after marking all read the list reloads through
                                // presenter.refresh.
                                mBinding.refreshLayout.autoRefresh()
                            }
                            is ApiResult.ErrorResult -> {
                                val err = ApiErrorHelper.handleError(result)
                                ApiErrorHelper.getMessage(result)
                                dialog.dismiss()
                            }
                            is ApiResult.Failure -> {
                                result.code
                                result.message
                                dialog.dismiss()
                            }
                        }
                    }
                }
            }
            getTitleBar()?.addRightView(rightView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ))
        }
        val messageListAdapter = MessageListAdapter()
        val messageListPresenter = MessageListPresenter(messageListAdapter)
        val controller = MessageListController(mBinding.loaderLayout, mBinding.recyclerView, mBinding.refreshLayout)
        messageListPresenter.setListener(controller)
        /**
         * Items with a null id are ignored. Otherwise only that message is marked read, and its
         * page opens only on Success. Error and failure show a toast and do not navigate.
         */
        messageListAdapter.onItemClickListener = {
            it.id?.let { msgId ->
                lifecycleScope.launchWhenResumed {
                    val api = ServiceLocator.getService(MessageApi::class.java)
                    val param = MessageReadStatusParam(messageIds = listOf(msgId))

                    val result = api.markRead(param)
                    when (result) {
                        is ApiResult.Success -> {
                            val model = result.data
                            // The page URL comes from the current environment and the message id.
                            // The zyf query parameter carries the value of WebFeatureFlags with
                            // disableAd set.
                            val url = Uri.parse(CGService.formatH5Url(AppEnv.current(), msgId)).buildUpon().apply {
                                appendQueryParameter("zyf", WebFeatureFlags(disableAd = true).toQueryValue())
                            }.build()
                            ServiceLocator.getService(CGServiceRouterProvider::class.java).openWebPage(
                                context = this@MessageListActivity,
                                url = url.toString()
                            )
                        }
                        is ApiResult.ErrorResult -> {
                            val err = ApiErrorHelper.handleError(result)
                            ToastUtils.showToastText(ApiErrorHelper.getMessage(result))
                        }
                        is ApiResult.Failure -> {
                            result.code
                            ToastUtils.showToastText(result.message)
                        }
                    }
                }
            }
        }

        mBinding.recyclerView.apply {
            // Clearing the item animator turns off the RecyclerView's default item animations for
            // this list.
            itemAnimator = null
            layoutManager = LinearLayoutManager(this@MessageListActivity)
            // All four spacing values are given in dp and converted to pixels. The skip filter
            // leaves header positions without spacing.
            addItemDecoration(SpaceItemDecoration()
                .setSpacing(0, 12.intDpToPx(), 16.intDpToPx(), 24.intDpToPx())
                .setSkipFilter { messageListAdapter.isHeaderPosition(it) })
            setAdapter(messageListAdapter)
            loadMoreView = ClassicLoadMoreView(context)
            setOnLoadMoreListener {
                messageListPresenter.loadMore()
            }
            // Supplies the presenter's isRefreshing flag to the recycler view as its refresh
            // state.
            setOnRefreshChecker { messageListPresenter.isRefreshing }
        }

        mBinding.refreshLayout.apply {
            // SmartRefreshLayout limits the pull to header height times drag rate, so the header
            // can be pulled to 60 × 2.0 = 120.
            setHeaderHeight(60f)
            setHeaderMaxDragRate(2.0f)
            setOnRefreshListener {
                messageListPresenter.refresh()
            }
        }

        mBinding.loaderLayout.apply {
            setEmptyView(LoaderLayout.EmptyView(this@MessageListActivity).apply {
                setDescText("消息列表为空")
            })
            setLoadingView(LoaderLayout.LoadingView(this@MessageListActivity))
            // The retry button goes through retryLoad, so a retry follows the same refresh path as
            // pull-to-refresh.
            setErrorView(LoaderLayout.ErrorView(this@MessageListActivity)).setRetryCallback {
                retryLoad()
            }
        }
        messageListPresenter.attach(this)
        /**
         * The initial load also goes through the refresh listener. That makes startup,
         * pull-to-refresh, mark-all-read and retry all end in presenter.refresh.
         */
        mBinding.refreshLayout.autoRefresh()
    }

    private fun retryLoad() {
        mBinding.refreshLayout.autoRefresh()
    }
}
