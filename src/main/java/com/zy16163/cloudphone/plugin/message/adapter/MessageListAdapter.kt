package com.zy16163.cloudphone.plugin.message.adapter

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zy16163.cloudphone.api.message.data.MessageInfo
import com.zy16163.cloudphone.core.BaseViewHolder
import com.zy16163.cloudphone.core.DefaultValues
import com.zy16163.cloudphone.core.HeaderFooterRecyclerAdapter
import com.zy16163.cloudphone.core.ItemMessageBinding
import com.zy16163.cloudphone.core.ItemType2
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.core.toTagRegex

/**
 * Adapter for the message list. Content rows sit between any header and footer, so adapter
 * positions must be mapped before indexing contentList.
 */
class MessageListAdapter :
    HeaderFooterRecyclerAdapter<MessageListAdapter.MessageViewHolder, MessageInfo>() {

    class MessageViewHolder(val viewBinding: ItemMessageBinding) : BaseViewHolder(viewBinding.root)

    private val TAG: String = "MessageListAdapter"

    var onItemClickListener: ((MessageInfo) -> Unit)? = null

    // 图片标签检测正则
    private val imageRegex: Regex = "img".toTagRegex()

    // 视频标签检测正则
    private val videoRegex: Regex = "video".toTagRegex()
    override fun onBindContentViewHolder(
        viewHolder: MessageViewHolder,
        position: Int,
        payloads: List<Any>?
    ) {
        val contentPosition: Int = toContentPosition(position)
        // toContentPosition converts the adapter position, which counts header rows, into an index
        // into contentList.
        val message: MessageInfo = contents[contentPosition] as MessageInfo
        // The listener is read when the click happens, so a listener assigned after binding is
        // still the one called.
        viewHolder.viewBinding.root.setOnClickFastListener {
            onItemClickListener?.invoke(message)
        }
        viewHolder.viewBinding.messageTitle.text = message.title
        message.content?.let { originalContent ->
            var processed: String = originalContent

            // 替换图片标签
            processed = processed.replace(imageRegex, "[图片]")

            // 替换视频标签
            processed = processed.replace(videoRegex, "[视频]")

            // 转换 HTML 实体（如 &nbsp; -> 空格）
            processed = Html.fromHtml(processed).toString()

            Logger2.log(TAG, "contentString: $processed")

            // 只取第一行
            viewHolder.viewBinding.messageContent.text =
                if (processed.indexOf("\n") >= 0) {
                    processed.substring(0, processed.indexOf("\n"))
                } else {
                    processed
                }
        }
        viewHolder.viewBinding.messageTime.text = message.createTimeFormatted

        // An unread row keeps readMark's space with INVISIBLE, while a read row removes unreadMark
        // with GONE. Any other readStatus leaves both marks as the recycled holder had them.
        if (message.readStatus == DefaultValues.UNREAD) {
            viewHolder.viewBinding.unreadMark.visibility = View.VISIBLE
            viewHolder.viewBinding.readMark.visibility = View.INVISIBLE
        } else if (message.readStatus == DefaultValues.READ) {
            viewHolder.viewBinding.unreadMark.visibility = View.GONE

            viewHolder.viewBinding.readMark.visibility = View.VISIBLE
        }
    }

    override fun getContentItemViewType(position: Int): Int {
        return ItemType2.MESSAGE
    }

    override fun onCreateContentViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): MessageViewHolder {
        val binding: ItemMessageBinding =
            ItemMessageBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
        return MessageViewHolder(binding)
    }


}
