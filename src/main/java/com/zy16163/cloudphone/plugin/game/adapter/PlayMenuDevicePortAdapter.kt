/*
 * Shows devices in a multi-type adapter under one of two group headers. DEVICE rows show the name
 * and the formatted alignLeftTime, and are drawn disabled with a left icon when the non-null set
 * in liveData lacks the device's container. GROUP_DEVICE rows show only the name and hand the
 * tapped DeviceInfo to mItemClickCallback. The non-Guru header fetches all groups from the device
 * service into a popup, and the choice written to selectedGroupInfo flows back into the header
 * text. Callers pick the header with setupHeaderView and pair observeSelection with
 * removeSelectionObserver.
 */
package com.zy16163.cloudphone.plugin.game.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.BaseViewHolder
import com.zy16163.cloudphone.core.ItemType2
import com.zy16163.cloudphone.core.DeviceService
import com.zy16163.cloudphone.core.DrawableIds
import com.zy16163.cloudphone.core.GroupInfoHeaderBinding
import com.zy16163.cloudphone.core.GroupInfoHeaderConstraintBinding
import com.zy16163.cloudphone.core.ItemDelegate
import com.zy16163.cloudphone.core.ItemNameBinding
import com.zy16163.cloudphone.core.ItemDevicePortBinding
import com.zy16163.cloudphone.core.MultiTypeAdapter
import androidx.lifecycle.MutableLiveData as MutableValueLiveData
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.TimeFormatter
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.getDrawableWithContext
import com.zy16163.cloudphone.core.host
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.setDrawableLeft
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.plugin.game.view.DeviceGroupPopupWindow

class PlayMenuDevicePortAdapter(
    private val liveData: LiveData<Set<String>>,
    private val selectedGroupInfo: MutableValueLiveData<DeviceGroupInfo>,
    private val mItemClickCallback: ((DeviceInfo) -> Unit)?,
) : MultiTypeAdapter() {
    companion object {
        private const val TAG = "PlayMenuDeviceAdapter"
    }

    /**
     * Ignores the new set and redraws only the content rows after the headers, because
     * onBindViewHolder reads liveData.value itself; keeping one shared instance lets
     * removeSelectionObserver detach exactly what observeSelection attached.
     */
    private val selectionObserver: Observer<Set<String>> = Observer { set ->
        notifyItemRangeChanged(headerCount, contentCount)
    }

    /**
     * Built lazily on the first tap of the group name and reused afterwards, so onGroupSelected
     * and the dismiss listener are installed only once.
     */
    private var groupPopupWindow: DeviceGroupPopupWindow? = null

    private fun initGroupInfoHeaderView(context: Context) {
        // 显示分组信息头布局
        val headerView = GroupInfoHeaderBinding.inflate(LayoutInflater.from(context))
        addHeader(headerView.root)
        // Kept so the popup callbacks can reach the group name view later to swap its arrow
        // drawable.
        headerBinding = headerView
        // 分组信息头布局上的下拉菜单
        headerView.groupNameText?.let { groupNameText ->
            groupNameText.text = selectedGroupInfo.value?.name ?: ""
            groupNameText.setOnClickFastListener {
                if (groupPopupWindow == null) {
                    groupPopupWindow = DeviceGroupPopupWindow(context).apply {
                        // Writing selectedGroupInfo is enough to update the header, because the
                        // observer registered below copies the new name into the text view.
                        onGroupSelected = { groupInfo ->
                            selectedGroupInfo.value = groupInfo
                            groupPopupWindow?.dismiss()
                        }
                    }
                    // Any dismissal, whether from a selection or from a second tap, restores the
                    // down arrow; the up arrow is set only after groups load successfully.
                    groupPopupWindow?.setOnDismissListener {
                        headerBinding?.groupNameText?.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, DrawableIds.ARROW_DOWN.getDrawableWithContext(), null
                        )
                    }
                }
                // A tap while the popup is showing acts as a toggle and just closes it.
                if (groupPopupWindow?.isShowing == true) {
                    groupPopupWindow?.dismiss()
                } else {
                    // When host yields null, the tap does nothing. Otherwise groups are fetched
                    // again on every opening, and launchWhenStarted holds the request until the
                    // owner is at least started.
                    groupNameText.host?.let { activity ->
                        activity.lifecycleScope.launchWhenStarted {
                            when (val result =
                                ServiceLocator.get<DeviceService>("device").getAllGroups()) {
                                is ApiResult.Success -> {
                                    // 显示下拉菜单
                                    headerBinding?.groupNameText?.setCompoundDrawablesWithIntrinsicBounds(
                                        null, null, DrawableIds.ARROW_UP.getDrawableWithContext(), null
                                    )
                                    // The current selection is passed along with the fetched
                                    // groups so the popup can relate the list to it.
                                    groupPopupWindow?.setGroups(result.data, selectedGroupInfo.value)
                                    // Anchored under the group name, with an 8dp vertical offset
                                    // converted to pixels.
                                    groupPopupWindow?.showAsDropDown(
                                        groupNameText, 0, 8.intDpToPx()
                                    )
                                }

                                is ApiResult.ErrorResult -> {
                                    // On an error result the popup stays closed and the arrow
                                    // stays down; the error is reported and its message is
                                    // toasted.
                                    ApiErrorHelper.report(result)
                                    ToastUtils.showToastText(ApiErrorHelper.errorMessage(result))
                                }

                                is ApiResult.Failure -> {
                                    ToastUtils.showToastText(result.message)
                                }
                            }
                        }
                    }
                }
            }
            // Keeps the header text in step with selectedGroupInfo for the owner's lifetime,
            // including changes made outside the popup; a null group shows empty text.
            groupNameText.host?.let { owner ->
                selectedGroupInfo.observe(owner) {
                    groupNameText.text = selectedGroupInfo.value?.name ?: ""
                }
            }
        }
    }

    /**
     * A Guru caller gets a static constraint header with no popup or group observer; every other
     * caller gets the interactive group header.
     */
    fun setupHeaderView(context: Context, isGuru: Boolean) {
        if (isGuru) {
            addHeader(
                GroupInfoHeaderConstraintBinding.inflate(LayoutInflater.from(context)).root
            )
        } else {
            // 显示分组信息头布局
            initGroupInfoHeaderView(context)
        }
    }

    /**
     * Stays null on the Guru path; set only by initGroupInfoHeaderView.
     */
    private var headerBinding: GroupInfoHeaderBinding? = null

    init {
        registerDelegate(
            viewType = ItemType2.DEVICE,
            delegate = object :
                ItemDelegate<ViewHolder, DeviceInfo>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                    val binding = ItemDevicePortBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                    return ViewHolder(binding)
                }

                override fun onBindViewHolder(
                    viewHolder: ViewHolder,
                    position: Int,
                    viewType: Int,
                    deviceInfo: DeviceInfo,
                    payloads: List<Any?>
                ) {
                    // A null selection means no filter, so every device is enabled. With selection
                    // {"a"}, a device whose container is "a" is enabled and one whose container is
                    // "b" is disabled.
                    val selected = liveData.value
                    val enable = selected == null || deviceInfo.container in selected
                    viewHolder.bind(deviceInfo, enable)
                }
            }
        )

        registerDelegate(
            viewType = ItemType2.GROUP_DEVICE,
            delegate = object :
                ItemDelegate<PlayMenuDeviceLandAdapter.NameViewHolder, DeviceInfo>() {
                override fun onCreateViewHolder(
                    parent: ViewGroup, viewType: Int
                ): PlayMenuDeviceLandAdapter.NameViewHolder {
                    val binding = ItemNameBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                    val holder = PlayMenuDeviceLandAdapter.NameViewHolder(binding)
                    // The item is resolved at click time from layoutPosition through
                    // toContentPosition, which accounts for the header offset and for later list
                    // changes. getOrNull and the safe cast drop clicks on stale positions or on
                    // non-DeviceInfo data. DEVICE rows get no click listener here.
                    binding.root.setOnClickFastListener {
                        contents.getOrNull(toContentPosition(holder.layoutPosition))
                            ?.data?.let { it as? DeviceInfo }
                            ?.let { deviceInfo ->
                                mItemClickCallback?.invoke(deviceInfo)
                            }
                    }
                    return holder
                }

                override fun onBindViewHolder(
                    viewHolder: PlayMenuDeviceLandAdapter.NameViewHolder,
                    position: Int,
                    viewType: Int,
                    data: DeviceInfo,
                    payloads: List<Any?>
                ) {
                    viewHolder.bindName(data)
                }
            }
        )
    }

    /**
     * Without this call selection changes never redraw the rows; pair it with
     * removeSelectionObserver so the observer is detached.
     */
    fun observeSelection(lifecycleOwner: LifecycleOwner) {
        liveData.observe(lifecycleOwner, selectionObserver)
    }

    fun removeSelectionObserver() {
        liveData.removeObserver(selectionObserver)
    }

    class ViewHolder(private val binding: ItemDevicePortBinding) :
        BaseViewHolder(binding.root) {
        fun bind(data: DeviceInfo, enable: Boolean) {
            // The icon is set only for disabled rows, and enabled rows clear it so a recycled
            // holder does not keep a stale icon.
            binding.nameText.setDrawableLeft(if (enable) null else DrawableIds.DEVICE_ITEM_ICON.getDrawableWithContext())
            binding.nameText.text = data.name
            binding.nameText.isEnabled = enable
            binding.timeText.text = TimeFormatter.format(data.alignLeftTime)
        }
    }
}
