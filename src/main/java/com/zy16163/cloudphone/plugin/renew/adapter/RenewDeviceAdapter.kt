/*
 * Shows a user's devices for renewal as a selectable list under a single header and tracks which
 * rows are ticked. setContents picks the header: a recharge hint with a purchase button when the
 * list is empty, otherwise an info header with an image loaded from resourceImageUrl and an
 * optional group-buying link from remote config. The selection is a set of content indexes in
 * selectedPositions. Row clicks toggle it, clearSelected empties it, and removePartDevice remaps
 * it after rows are deleted. getSelectedDevices turns those indexes back into DeviceInfo items for
 * callers.
 */
package com.zy16163.cloudphone.plugin.renew.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.CGServiceRouterProvider
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.FileDownloaderFacade
import com.zy16163.cloudphone.core.HeaderFooterRecyclerAdapter
import com.zy16163.cloudphone.core.ImageRequestOptions
import com.zy16163.cloudphone.core.R
import com.zy16163.cloudphone.core.RechargeType
import com.zy16163.cloudphone.core.RemoteConfig
import com.zy16163.cloudphone.core.RenewDeviceItemBinding
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.TimeFormatter
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.setOnClickFastListener

class RenewDeviceAdapter(
    val mRecyclerView: RecyclerView,
    private var resourceImageUrl: String? = null
) : HeaderFooterRecyclerAdapter<RenewDeviceAdapter.ViewHolder, DeviceInfo>() {
    private var selectedChangeListener: ((selected: Boolean) -> Unit)? = null

    private var selectionClearedListener: (() -> Unit)? = null

    /**
     * Holds content indexes, not adapter positions, so header rows do not shift it. Every change
     * goes through a HashSet cast, and removePartDevice assigns a new HashSet, so the cast holds
     * for every value assigned in this class.
     */
    private var selectedPositions: Set<Int> = HashSet()

    private fun getEmptyHeaderView(): View {
        return LayoutInflater.from(mRecyclerView.context)
            .inflate(R.layout.include_renew_recharge_hint, mRecyclerView, false).also {
                val buyRecharge = it.findViewById<TextView>(R.id.retry_btn)

                // Tapping the hint logs an analytics event and posts a RechargeType event on the
                // default EventBus for any subscriber to act on.
                buyRecharge.setOnClickFastListener {
                    ServiceLocator.get<Analytics3>().trackEvent("renew_purchase_click")
                    EventBus.getDefault().post(RechargeType())
                }
            }
    }

    override fun getContentItemViewType(position: Int): Int {
        return R.layout.renew_device_item
    }

    override fun onBindContentViewHolder(
        viewHolder: ViewHolder,
        position: Int,
        change: List<Any>?) {
        viewHolder.bindData(position)
    }

    private fun toggleSelect(position: Int) {
        // Positions outside the current contents are ignored, so a click that arrives after the
        // list has shrunk does nothing.
        contents.getOrNull(position) ?: return
        if (selectedPositions.contains(position)) {
            (selectedPositions as? HashSet)?.remove(position)
            // Each toggle reports the new state of that one row and then redraws only that row.
            selectedChangeListener?.invoke(false)
        } else {
            (selectedPositions as? HashSet)?.add(position)
            selectedChangeListener?.invoke(true)
        }
        notifyContentItemChanged(position)
    }

    fun updateDeviceName(deviceId: String?, deviceName: String?) {
        // Renames every device whose id matches and redraws each matched row. A null deviceId
        // matches only devices whose id is also null.
        contents.forEachIndexed { index, deviceInfo ->
            if (deviceId == deviceInfo.id) {
                deviceInfo.name = deviceName
                notifyContentItemChanged(index)
            }
        }
    }

    override fun setContents(newContentList: List<DeviceInfo>) {
        // Old headers are cleared first so that repeated calls do not stack headers; each branch
        // below adds one header.
        removeHeaders()

        if (newContentList.isEmpty()) {
            addHeader(getEmptyHeaderView())
        } else {
            val headerView = createContentHeaderView()
            val ivUpImg = headerView.findViewById<ImageView>(R.id.iv_up_img)
            // The loading bar is shown before the request, and ImageLoadListener hides it only
            // when the load fails.
            headerView.findViewById<View>(R.id.pb_loading).visibility = View.VISIBLE

            FileDownloaderFacade.httpLoader.load(
                headerView.context,
                ivUpImg,
                ImageRequestOptions(resourceImageUrl).apply {
                    requestListener = ImageLoadListener(headerView)
                }
            )

            val groupBuyingTv = headerView.findViewById<TextView>(R.id.tv_group_buying)
            val groupBuyHeader = getGroupBuyingHeader()
            // The group-buying text is hidden unless remote config yields both a label and a
            // target, and a tap opens that target as a web page.
            groupBuyingTv.visibility = if (groupBuyHeader != null) View.VISIBLE else View.GONE
            if (groupBuyHeader != null) {
                groupBuyingTv.text = groupBuyHeader.first
                groupBuyingTv.setOnClickFastListener {
                    ServiceLocator.get<CGServiceRouterProvider>()
                        .openWebPage(this@RenewDeviceAdapter.mRecyclerView.context, groupBuyHeader.second)
                    ServiceLocator.get<Analytics3>().trackEvent("renew_activity_click")
                }
            }

            addHeader(headerView)
        }

        super.setContents(newContentList)
    }

    /**
     * Reads the config value, whose default is "group_buying", and splits it on "##". It needs at
     * least two non-blank parts. For example, "Team deal##page" gives ("Team deal", "page"), and
     * "a##b##c" gives ("a", "b"). The default has no "##", so it splits into one part and yields
     * null.
     */
    private fun getGroupBuyingHeader(): Pair<String, String>? {
        return ServiceLocator.get<RemoteConfig>().getString(
            RemoteConfig.GROUP_PURCHASE,
            "group_buying"
        )?.takeIf { !it.isBlank() }?.split("##")?.takeIf { it.size > 1 }?.run {
            if (this[0].isNotBlank() && this[1].isNotBlank()) {
                this[0] to this[1]
            } else {
                null
            }
        }
    }

    /**
     * Removes indexes while iterating and redraws only those still inside contents.
     * selectionClearedListener runs once after the loop, even when nothing was selected, and
     * selectedChangeListener is not called.
     */
    fun clearSelected() {
        (selectedPositions as? HashSet)?.iterator()?.also { iterator ->
            while (iterator.hasNext()) {
                val contentIndex = iterator.next()
                iterator.remove()
                contents.getOrNull(contentIndex) ?: continue
                notifyContentItemChanged(contentIndex)
            }
            selectionClearedListener?.invoke()
        }
    }

    fun getSelectedDevices(): List<DeviceInfo> {
        // The result follows HashSet iteration order, not list order. Indexes past the end of
        // contents are dropped.
        return selectedPositions.mapNotNull { contents.getOrNull(it) }
    }

    override fun onCreateContentViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val binding = RenewDeviceItemBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
        return ViewHolder(binding).apply {
            // The adapter position includes header rows, so it is converted to a content index
            // before toggling.
            binding.root.setOnClickListener { toggleSelect(toContentPosition(adapterPosition)) }
        }
    }

    fun removePartDevice(deviceIds: Set<String>) {
        // Selected devices are captured as objects before removal so they can be found again
        // afterwards. For example, if indexes {1, 3} are selected and the device at 0 is removed,
        // they become {0, 2}. A selected device that was removed maps to -1 and is filtered out.
        val selected = getSelectedDevices()
        val iterator = contents.iterator()
        while (iterator.hasNext()) {
            val device = iterator.next()
            if (device.id in deviceIds) {
                iterator.remove()
            }
        }
        // The kept devices stay selected at their new indexes.
        selectedPositions = selected.map { contents.indexOf(it) }.filter { it >= 0 }.toHashSet()
        // Every index after a removed row shifts, so all rows are redrawn rather than single
        // items.
        notifyDataSetChanged()
    }

    private fun createContentHeaderView(): View {
        return LayoutInflater.from(mRecyclerView.context)
            .inflate(R.layout.renew_device_header_info, mRecyclerView, false)
    }

    inner class ViewHolder(private val viewBinding: RenewDeviceItemBinding) : RecyclerView.ViewHolder(viewBinding.root) {
        fun bindData(position: Int) {
            val adapterPosition = toContentPosition(position)
            // Rows with no matching content item are left unbound.
            val deviceInfo = contents.getOrNull(adapterPosition)
            viewBinding.run {
                deviceInfo?.also {
                    // The selection set holds content indexes, so it is checked with the converted
                    // index rather than the raw position.
                    tvSelector.isOn = selectedPositions.contains(adapterPosition)

                    tvDeviceName.text = deviceInfo.name

                    // The expiry line formats alignLeftTime, not expireTime.
                    tvDeviceExpire.text = R.string.tips_expire_time.getStringFormatted(TimeFormatter.format(deviceInfo.alignLeftTime))
                }
            }
        }
    }

    private class ImageLoadListener(private val view: View) : com.zy16163.cloudphone.core.ImageLoadListener<Drawable> {
        override fun onResourceReady(resource: Drawable, model: Any?): Boolean {
            return false
        }

        override fun onLoadFailed(e: Exception?, model: Any?): Boolean {
            // Hides the loading bar placed in setContents. Success leaves it as it is.
            view.findViewById<View>(R.id.pb_loading).visibility = View.GONE
            return false
        }
    }

    /**
     * The URL is read only in setContents, so a new value shows after the next setContents call.
     */
    fun setImageUrl(imageUrl: String?) {
        this.resourceImageUrl = imageUrl
    }

    fun setSelectionClearedListener(selectionClearedListener: (() -> Unit)?) {
        this.selectionClearedListener = selectionClearedListener
    }

    /**
     * The listener fires only from row toggles. clearSelected and removePartDevice do not call it.
     */
    fun setSelectedChangeListener(mSelectedChangeListener: (selected: Boolean) -> Unit) {
        selectedChangeListener = mSelectedChangeListener
    }
}
