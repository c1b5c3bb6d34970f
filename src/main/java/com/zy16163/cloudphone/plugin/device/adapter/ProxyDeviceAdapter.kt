/*
 * Shows a read-only list of devices, each with a type badge, name, remaining time, IP proxy time
 * text and a purchase button. The adapter keeps no state of its own: everything comes from the
 * DeviceInfo at the row's content index. The purchase button is the only action, and it opens the
 * proxy purchase screen through the router for that row's device.
 */
package com.zy16163.cloudphone.plugin.device.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.core.ActionBarStyle
import com.zy16163.cloudphone.core.ColorRes
import com.zy16163.cloudphone.core.HeaderFooterRecyclerAdapter
import com.zy16163.cloudphone.core.ItemLayoutIds
import com.zy16163.cloudphone.core.MobileTypeConstants
import com.zy16163.cloudphone.core.ProxyDeviceItemBinding
import com.alibaba.android.arouter.launcher.ARouter as Router
import com.zy16163.cloudphone.core.StringRes
import com.zy16163.cloudphone.core.TimeFormatter
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.getViewActivity
import com.zy16163.cloudphone.core.orEmptyString
import com.zy16163.cloudphone.core.setOnClickFastListener
import java.io.Serializable

class ProxyDeviceAdapter :
    HeaderFooterRecyclerAdapter<ProxyDeviceAdapter.PurchaseDeviceViewHolder, DeviceInfo>() {

    override fun getContentItemViewType(position: Int): Int = ItemLayoutIds.layoutProxy

    override fun onCreateContentViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): PurchaseDeviceViewHolder {
        val binding =
            ProxyDeviceItemBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
        return PurchaseDeviceViewHolder(binding)
    }

    override fun onBindContentViewHolder(
        viewHolder: PurchaseDeviceViewHolder,
        position: Int,
        payloads: List<Any>?
    ) {
        // bind receives the index already converted with toContentPosition, so it can index
        // contents directly.
        viewHolder.bind(toContentPosition(position))
    }

    inner class PurchaseDeviceViewHolder(private val binding: ProxyDeviceItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        @SuppressLint("SetTextI18n")
        fun bind(position: Int) {
            // An index outside contents leaves the recycled view as it was, including any earlier
            // purchase click handler.
            contents.getOrNull(position)?.let {
                // The badge is hidden when there is no type name; its background and text colour
                // are still chosen from the mobile type, with any unknown type falling back to the
                // default style.
                binding.deviceItemType.isVisible = !it.mobileTypeName.isNullOrBlank()
                binding.deviceItemType.setBackgroundResource(
                    when (it.mobileType) {
                        MobileTypeConstants.TYPE_PRIMARY -> {
                            ActionBarStyle.bgPrimary
                        }

                        MobileTypeConstants.TYPE_SECONDARY -> {
                            ActionBarStyle.bgSecondary
                        }

                        else -> {
                            ActionBarStyle.bgDefault
                        }
                    }
                )
                binding.deviceItemType.setTextColor(
                    (when (it.mobileType) {
                            MobileTypeConstants.TYPE_PRIMARY -> {
                                ColorRes.colorPrimary
                            }

                            MobileTypeConstants.TYPE_SECONDARY -> {
                                ColorRes.colorSecondary
                            }

                            else -> {
                                ColorRes.colorDefault
                            }
                        }).getColor2()
                )
                binding.deviceItemType.text = it.mobileTypeName
                binding.nameText.text = it.name

                binding.timeText.text =
                    StringRes.leftTimeLabelAlt.getStringFormatted(TimeFormatter.format(it.alignLeftTime))
                // With a valid IP agent service, the remaining-time text is wrapped in the
                // ipRemainFormat string; otherwise the text is shown as returned.
                binding.ipText.text = if (it.hasValidIpAgentService()) {
                    StringRes.ipRemainFormat.getStringFormatted(it.getIpProxyRemainTimeText())
                } else {
                    it.getIpProxyRemainTimeText()
                }

                // The handler is replaced on every bind and captures this row's DeviceInfo, so a
                // recycled view always targets the device it currently shows.
                binding.purchaseBtn.setOnClickFastListener { view ->
                    val curActivity = view.getViewActivity() ?: return@setOnClickFastListener
                    // The device is passed under MAIN_DEVICE_INFO, and a one-element id list under
                    // DEVICE_ID_LIST, with a null id turned into an empty string by orEmptyString.
                    Router.getInstance()
                        .build("/purchase/PurchaseProxyActivity")
                        .withSerializable("MAIN_DEVICE_INFO", it as Serializable)
                        .withSerializable(
                            "DEVICE_ID_LIST",
                            listOf(it.id.orEmptyString()) as Serializable
                        )
                        .navigation(curActivity)
                }
            }
        }
    }

}
