/*
 * Shows a landscape device menu as a list with two row kinds. Device rows are enabled or greyed
 * out according to a LiveData set of container ids. Name rows pass the clicked DeviceInfo to a
 * callback. initView adds the header views: a LandBinding header always, then either a pad layout
 * header or a group-picker header. The picker loads every group from the device service each time
 * it opens and writes the chosen group into selectedGroupInfo, which then updates the header text.
 * observeSelection and stopObserving attach and detach the observer that rebinds the device rows.
 */
package com.zy16163.cloudphone.plugin.game.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.BaseViewHolder
import com.zy16163.cloudphone.core.ItemType2
import com.zy16163.cloudphone.core.DeviceService
import com.zy16163.cloudphone.core.HeaderBinding
import com.zy16163.cloudphone.core.IconRes
import com.zy16163.cloudphone.core.ItemDelegate
import com.zy16163.cloudphone.core.ItemNameBinding
import com.zy16163.cloudphone.core.ItemTextBinding
import com.zy16163.cloudphone.core.LandBinding
import com.zy16163.cloudphone.core.LandLayoutBinding
import com.zy16163.cloudphone.core.MultiTypeAdapter
import androidx.lifecycle.MutableLiveData as MutableValueLiveData
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.TimeFormatter
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.getDrawableWithContext
import com.zy16163.cloudphone.core.host
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.log
import com.zy16163.cloudphone.core.message
import com.zy16163.cloudphone.core.setDrawableLeft
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.api.device.data.DeviceDetailInfo
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.plugin.game.view.DeviceGroupPopupWindow

@Suppress("MemberVisibilityCanBePrivate")
class PlayMenuDeviceLandAdapter(
    val deviceDetailInfo: DeviceDetailInfo?,
    private val liveData: LiveData<Set<String>>,
    private val selectedGroupInfo: MutableValueLiveData<DeviceGroupInfo>,
    private val mItemClickCallback: ((info: DeviceInfo) -> Unit)?) : MultiTypeAdapter() {
    companion object {
        private const val TAG = "PlayMenuDeviceLandAdapter"
    }

    var landBinding: LandBinding? = null
        private set

    private var headerBinding: HeaderBinding? = null
    private var groupPopupWindow: DeviceGroupPopupWindow? = null

    /**
     * Held as one instance so that stopObserving removes exactly the observer that
     * observeSelection added; a new lambda at each call would not match the registered one.
     */
    private val selectionObserver = Observer<Set<String>>(::onContainersChanged)

    init {
        registerDelegate<DeviceViewHolder>(ItemType2.DEVICE,
            object : ItemDelegate<DeviceViewHolder, DeviceInfo>() {
                // A row is enabled when no set has been published yet or the set contains its
                // container. For example, with the set {"a"}, a device with container "b" gives
                // contains false, so it is bound disabled; with a null value, null != false gives
                // true.
                override fun onBindViewHolder(
                    viewHolder: DeviceViewHolder, position: Int, contentPosition: Int,
                    deviceInfo: DeviceInfo, payload: List<Any>) {
                    // No selection set yet means every device is enabled
                    viewHolder.bindDevice(deviceInfo, liveData.value?.contains(deviceInfo.container) != false)
                }

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
                    val itemViewBinding = ItemTextBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                    return DeviceViewHolder(itemViewBinding)
                }
            })

        registerDelegate<NameViewHolder>(ItemType2.GROUP_DEVICE,
            object : ItemDelegate<NameViewHolder, DeviceInfo>() {
                override fun onBindViewHolder(
                    viewHolder: NameViewHolder, position: Int, contentPosition: Int,
                    data: DeviceInfo, payload: List<Any>) {
                    viewHolder.bindName(data)
                }

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NameViewHolder {
                    val itemViewBinding = ItemNameBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                    val viewHolder = NameViewHolder(itemViewBinding)
                    itemViewBinding.root.setOnClickFastListener {
                        // The adapter position is mapped to a content index. getOrNull turns the
                        // click into a no-op when that index falls outside contents, and rows
                        // whose data is not a DeviceInfo are ignored.
                        val index = toContentPosition(viewHolder.bindingAdapterPosition)
                        contents.getOrNull(index)?.let {
                            (it.data as? DeviceInfo)?.let { info ->
                                mItemClickCallback?.invoke(info)
                            }
                        }
                    }
                    return viewHolder
                }
            })
    }

    /**
     * Builds the group-picker header, starting its text from the currently selected group's name,
     * or empty text when no group is set.
     */
    private fun initGroupInfoHeaderView(context: Context) {
        val binding = HeaderBinding.inflate(LayoutInflater.from(context))
        addHeader(binding.root)
        headerBinding = binding
        binding.textView?.let { textView ->
            textView.text = selectedGroupInfo.value?.name ?: ""
            textView.setOnClickFastListener {
                // The popup is created once and reused. Its dismiss listener turns the arrow back
                // down, so the icon resets on every dismissal, whether it comes from a selection,
                // an outside touch or a second tap.
                if (groupPopupWindow == null) {
                    groupPopupWindow = DeviceGroupPopupWindow(context).apply {
                        onGroupSelected = {
                            selectedGroupInfo.value = it
                            groupPopupWindow?.dismiss()
                        }
                    }
                    groupPopupWindow?.setOnDismissListener {
                        headerBinding?.textView?.setCompoundDrawablesWithIntrinsicBounds(null,
                            null,
                            IconRes.ARROW_DOWN.getDrawableWithContext(),
                            null)
                    }
                }
                // A tap while the popup is open only closes it and does not fetch the groups
                // again.
                if (groupPopupWindow?.isShowing == true) {
                    groupPopupWindow?.dismiss()
                } else {
                    // The fetch runs in the host's lifecycle scope and waits until the host is at
                    // least CREATED. If the text view has no host, the tap does nothing.
                    textView.host?.lifecycleScope?.launchWhenCreated {
                        when (val result =
                            ServiceLocator.get("device", DeviceService::class.java)
                                .getAllGroups()) {
                            is ApiResult.Success -> {
                                // The arrow flips up only on success. A failed load leaves the
                                // arrow down, shows no popup and only raises a toast.
                                headerBinding?.textView?.setCompoundDrawablesWithIntrinsicBounds(null,
                                    null,
                                    IconRes.ARROW_UP.getDrawableWithContext(),
                                    null)
                                groupPopupWindow?.setGroups(result.data, selectedGroupInfo.value)
                                groupPopupWindow?.showAsDropDown(textView, 0, 8.intDpToPx())
                            }

                            is ApiResult.Failure -> {
                                result.code
                                ToastUtils.showToastText(result.msg)
                            }

                            is ApiResult.ErrorResult -> {
                                result.log()
                                ToastUtils.showToastText(result.message)
                            }
                        }
                    }
                }
            }
            // Observes for the host's lifecycle, so the header text follows every group change,
            // including one made through the popup.
            textView.host?.let {
                selectedGroupInfo.observe(it) {
                    textView.text = selectedGroupInfo.value?.name ?: ""
                }
            }
        }

    }

    /**
     * Must run before the headers are shown. landBinding is always set, while the second header
     * depends on landPad, and the group picker exists only when landPad is false.
     */
    fun initView(context: Context, landPad: Boolean) {
        val itemViewBinding = LandBinding.inflate(LayoutInflater.from(context))
        addHeader(itemViewBinding.root)
        landBinding = itemViewBinding
        if (landPad) {
            val padLandBinding = LandLayoutBinding.inflate(LayoutInflater.from(context))
            addHeader(padLandBinding.root)
        } else {
            initGroupInfoHeaderView(context)
        }
    }

    private fun onContainersChanged(containers: Set<String>?) {
        // The new set is not read here. Every content row, offset past the headers, is rebound and
        // re-reads liveData.value in onBindViewHolder.
        notifyItemRangeChanged(headerCount, contentCount)
    }


    fun observeSelection(lifecycleOwner: LifecycleOwner) {
        liveData.observe(lifecycleOwner, selectionObserver)
    }

    fun stopObserving() {
        liveData.removeObserver(selectionObserver)
    }

    class DeviceViewHolder(private val viewBinding: ItemTextBinding) : BaseViewHolder(viewBinding.root) {
        fun bindDevice(data: DeviceInfo, enable: Boolean) {
            // Disabled rows get the unchecked icon on the left, and enabled rows have the left
            // drawable cleared.
            viewBinding.textView.setDrawableLeft(if (!enable) IconRes.ICON_UNCHECKED.getDrawableWithContext() else null)
            viewBinding.textView.text = data.name
            viewBinding.textView.isEnabled = enable
            viewBinding.caption.text = TimeFormatter.format(data.alignLeftTime)
        }
    }

    class NameViewHolder(private val mViewBinding: ItemNameBinding) : BaseViewHolder(mViewBinding.root) {
        fun bindName(data: DeviceInfo) {
            // A null device name shows as empty text.
            mViewBinding.caption.text = data.name?:""
        }
    }
}
