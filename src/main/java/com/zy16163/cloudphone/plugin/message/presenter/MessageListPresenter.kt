package com.zy16163.cloudphone.plugin.message.presenter

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import com.zy16163.cloudphone.api.message.data.MessageInfo
import com.zy16163.cloudphone.api.message.data.MessageListResponse
import com.zy16163.cloudphone.api.push.data.response.ResponseMessage
import com.zy16163.cloudphone.api.push.data.response.ResponseReadMessage
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.DefaultValues
import org.greenrobot.eventbus.EventBus
import androidx.lifecycle.LifecycleOwner
import com.zy16163.cloudphone.core.MessageApi
import com.zy16163.cloudphone.core.ServiceLocator
import org.greenrobot.eventbus.Subscribe
import com.zy16163.cloudphone.core.intOrZero
import com.zy16163.cloudphone.plugin.message.adapter.MessageListAdapter
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter
import org.greenrobot.eventbus.ThreadMode

/**
 * Loads messages in pages of pageSize, refreshing or loading more. It also applies pushed
 * new-message and read events from the event bus to the loaded items.
 */
class MessageListPresenter(adapter: MessageListAdapter) :
    RefreshLoadListDataPresenter<MessageInfo>(adapter) {

    private val TAG = "MessageListPresenter"

    /**
     * This is both the requested page size and the end-of-data threshold. A page shorter than this
     * means there is nothing more to load.
     */
    private val pageSize: Int = 20

    override fun loadMore() {
        super.loadMore()
        lifecycleOwner?.let {
            it.lifecycleScope.launch {
                val itemsList: List<MessageInfo> = items
                // The id of the last loaded item is the cursor for the next page. If that id is
                // null, no request is sent and startLoadMore is never called.
                itemsList.last().id?.let { messageId ->
                    startLoadMore()
                    val messageApi: MessageApi =
                        ServiceLocator.getService(MessageApi::class.java)

                    val result: ApiResult<MessageListResponse> =
                        messageApi.getMessageList(
                            pageSize,
                            messageId
                        )
                    when (result) {
                        is ApiResult.Failure -> {
                            loadMoreFailed(
                                result.code,
                                result.message
                            )
                        }

                        is ApiResult.ErrorResult -> {
                            loadMoreFailed(
                                ApiErrorHelper.getErrorCode(result),
                                ApiErrorHelper.getErrorMessage(result)
                            )
                        }

                        is ApiResult.Success -> {
                            // A null list counts as size 0, so it ends paging. For example, 12
                            // items returned is less than 20, so loading is finished.
                            appendItems(result.data.messageInfoList)
                            loadMoreFinished(
                                result.data.messageInfoList?.size.intOrZero() >= pageSize
                            )
                        }

                    }
                }
            }
        }
    }

    override fun refresh() {
        super.refresh()
        lifecycleOwner?.let {
            it.lifecycleScope.launch {
                startRefresh()
                val messageApi: MessageApi =
                    ServiceLocator.getService(MessageApi::class.java)
                val result: ApiResult<MessageListResponse> =
                    messageApi.getMessageList(pageSize)
                when (result) {
                    is ApiResult.Failure -> {
                        refreshFailed(
                            result.code,
                            result.message
                        )
                    }

                    is ApiResult.ErrorResult -> {
                        refreshFailed(
                            ApiErrorHelper.getErrorCode(result),
                            ApiErrorHelper.getErrorMessage(result)
                        )
                    }

                    is ApiResult.Success -> {
                        // Refresh replaces all items with the first page, using the same rule:
                        // fewer than pageSize items means no more pages.
                        setItems(result.data.messageInfoList)
                        refreshFinished(
                            result.data.messageInfoList?.size.intOrZero() >= pageSize
                        )
                    }

                }
            }
        }
    }

    override fun areItemsTheSame(oldItem: MessageInfo?, newItem: MessageInfo?): Boolean {
        return areContentsTheSame(oldItem, newItem)
    }

    override fun areContentsTheSame(oldItem: MessageInfo?, newItem: MessageInfo?): Boolean {
        return newItem?.content == oldItem?.content &&
                newItem?.id == oldItem?.id &&
                newItem?.createTime == oldItem?.createTime &&
                newItem?.readTime == oldItem?.readTime &&
                newItem?.readStatus == oldItem?.readStatus &&
                newItem?.title == oldItem?.title &&
                newItem?.jumpLink == oldItem?.jumpLink
    }

    /**
     * The matching MessageInfo objects are changed in place, so list diffing cannot see the
     * change. Each changed index is therefore notified to the adapter directly.
     */
    fun markMessagesRead(messageIdList: List<String>) {
        // 遍历消息列表
        items.forEachIndexed { messageIndex, messageInfo ->
            // 如果消息ID在已读ID列表中，更新其已读状态
            if (messageIdList.contains(messageInfo.id)) {
                messageInfo.readStatus = DefaultValues.READ
                adapter.notifyContentItemChanged(messageIndex)
            }
        }
    }

    /**
     * Runs on the main thread, so reading items and submitting the new list happen where the
     * adapter is updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageReceived(event: ResponseMessage) {
        val newItems: MutableList<MessageInfo> = mutableListOf()
        newItems.addAll(items)

        // The new message goes before the first item with an earlier createTime, which keeps a
        // newest-first order. Items with the same time stay ahead of it. If no item is older, the
        // message is appended.
        val insertIndex: Int =
            newItems.indexOfFirst { it.createTime < event.createTime }.takeIf { it != -1 }
                ?: newItems.size
        newItems.add(
            insertIndex,
            MessageInfo(
                event.msgId,
                event.title,
                event.content,
                event.createTime,
                jumpLink = event.jumpLink
            )
        )
        // A copy of the list is submitted rather than items itself, so the diff compares old and
        // new lists using isItemSame and isContentSame.
        submitList(newItems)
    }

    override fun attach(lifecycleOwner: LifecycleOwner) {
        super.attach(lifecycleOwner)
        // Registration comes after super.attach so that events arrive only once a lifecycleOwner
        // is set.
        EventBus.getDefault().register(this)
    }

    override fun detach() {
        // Unregistering happens before super.detach, so no event reaches the presenter while it is
        // being detached.
        EventBus.getDefault().unregister(this)
        super.detach()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageRead(event: ResponseReadMessage) {
        markMessagesRead(event.readMsgIdList)
    }
}
