/*
 * Hosts the phone screen, holding a PreviewHomeFragment in the device container and swapping in a
 * DeviceDetailFragment when a ShowDeviceDetailEvent arrives. Both live in childFragmentManager;
 * the preview is hidden, not removed, while details show, so it keeps its state. Back press or the
 * detail's expired callback removes the detail and shows the preview again. EventBus registration
 * spans onAttach to onDetach.
 */
package com.zy16163.cloudphone.plugin.device.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zy16163.cloudphone.core.BackPressHandler
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.MainDeviceBinding
import com.zy16163.cloudphone.core.ShowDeviceDetailEvent
import org.greenrobot.eventbus.Subscribe
import com.zy16163.cloudphone.core.ViewIds
import com.zy16163.cloudphone.plugin.export.BaseFragment
import org.greenrobot.eventbus.ThreadMode

/**
 * 我的手机主界面
 */
class MainDeviceFragment : BaseFragment(), BackPressHandler {

    private lateinit var viewBinding: MainDeviceBinding
    private var previewFragment: PreviewHomeFragment? = null
    /**
     * Non-null exactly while a detail screen is open; onBackPressed relies on this.
     */
    private var detailFragment: DeviceDetailFragment? = null

    private val TAG = "MainDeviceFragment"

    /**
     * 关闭设备详情界面，并切回设备预览界面
     */
    private fun hideDetailFragment() {
        // Removing the detail and showing the preview happen in one commit, so both change
        // together.
        val transaction = childFragmentManager.beginTransaction()

        detailFragment?.let { transaction.remove(it) }
        previewFragment?.let { transaction.show(it) }
        transaction.commit()

        // Cleared so the next back press returns false and reaches the host.
        detailFragment = null
    }

    /**
     * True means the press was used to close the detail screen.
     */
    override fun onBackPressed(): Boolean {
        if (detailFragment != null) {
            hideDetailFragment()
            return true
        }

        return false
    }

    override fun onVisible(first: Boolean) {
        // The first time this becomes visible a PreviewHomeFragment is added to the container and
        // previewFragment points to it; one restored with this fragment is taken instead.
        if (previewFragment == null) {
            previewFragment = childFragmentManager.fragments.filterIsInstance<PreviewHomeFragment>().firstOrNull()
        }
        // first with no restored preview is the only case that adds one.
        if (first && previewFragment == null) {
            // 可见时添加设备预览界面
            val transaction = childFragmentManager.beginTransaction()

            val fragment = PreviewHomeFragment()
            previewFragment = fragment
            transaction.add(ViewIds.deviceContainer, fragment)
            transaction.commit()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = MainDeviceBinding.inflate(layoutInflater)

        return viewBinding.root
    }

    override fun onDetach() {
        EventBus.getDefault().unregister(this)

        super.onDetach()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowDeviceDetailEvent(event: ShowDeviceDetailEvent) {
        Logger2.info(TAG, "show device detail event")
        val transaction = childFragmentManager.beginTransaction()

        // The preview is hidden rather than removed, so closing details shows it unchanged.
        previewFragment?.let { transaction.hide(it) }

        detailFragment = DeviceDetailFragment().also {
            val bundle = Bundle()

            // The detail screen gets the device and snapshot through these two argument keys.
            bundle.putSerializable("DEVICE_INFO", event.deviceInfo)
            bundle.putSerializable("SNAPSHOT_FILE", event.deviceSnapshot)
            it.arguments = bundle

            // 详情界面的回调触发时，关闭详情界面并切回预览界面
            it.setExpiredCallback {
                hideDetailFragment()
            }

            transaction.add(ViewIds.deviceContainer, it)
        }
        transaction.commit()
    }
}
