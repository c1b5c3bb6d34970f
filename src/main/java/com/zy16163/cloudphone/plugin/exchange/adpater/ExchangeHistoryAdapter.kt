/*
 * Shows exchange history records in a list. The adapter registers one delegate under the MIDDLE
 * item type. That delegate inflates a row binding and hands each ExchangeHistoryInfo to the view
 * holder, which fills in the code, device and time texts. ExchangeHistoryPresenter wraps every
 * record with MIDDLE.ordinal as its type, and that shared key is what routes the data to this
 * delegate.
 */
package com.zy16163.cloudphone.plugin.exchange.adpater

import android.view.LayoutInflater
import android.view.ViewGroup
import com.zy16163.cloudphone.api.exchange.data.ExchangeHistoryInfo
import com.zy16163.cloudphone.core.BaseViewHolder
import com.zy16163.cloudphone.core.DateUtils
import com.zy16163.cloudphone.core.ItemDelegate
import com.zy16163.cloudphone.core.ItemExchangeHistoryBinding
import com.zy16163.cloudphone.core.MultiTypeAdapter
import com.zy16163.cloudphone.core.StringRes
import com.zy16163.cloudphone.core.getStringFormatted

class ExchangeHistoryAdapter() : MultiTypeAdapter() {

    companion object {
        private const val TAG = "ExchangeHistoryAdapter"
        enum class ItemType {
            MIDDLE,
        }
    }

    init {
        // The ordinal (0, since MIDDLE is the only constant) is the view-type key. Adding a
        // constant before MIDDLE would change it and break the match with the types the presenter
        // puts in its DataWrapper items.
        registerDelegate(ItemType.MIDDLE.ordinal, ExchangeHistoryDelegate())
    }

    class ExchangeHistoryViewHolder(private val binding: ItemExchangeHistoryBinding) :
        BaseViewHolder(binding.root) {
        private var info: ExchangeHistoryInfo? = null
        fun bind(data: ExchangeHistoryInfo) {
            info = data

            binding.codeText.text = data.exchangeCode
            // The device name and remaining days are passed as format arguments to one string
            // resource.
            binding.deviceText.text =
                StringRes.DEVICE_REMAIN_DAYS.getStringFormatted(data.deviceName, data.deviceRemainDays)
            binding.timeText.text = DateUtils.formatChineseDateTime(data.exchangeTimeMillis)
        }
    }

    class ExchangeHistoryDelegate :
        ItemDelegate<ExchangeHistoryViewHolder, ExchangeHistoryInfo>() {
        override fun onBindViewHolder(
            viewHolder: ExchangeHistoryViewHolder,
            position: Int,
            contentPosition: Int,
            data: ExchangeHistoryInfo,
            payloads: List<Any>?,
        ) {
            viewHolder.bind(data)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExchangeHistoryViewHolder {
            // attachToRoot is false because the RecyclerView attaches the row itself; the parent
            // only supplies layout params.
            val itemBinding = ItemExchangeHistoryBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return ExchangeHistoryViewHolder(itemBinding)
        }

    }
}
