/*
 * Shows a tabbed screen for picking cloud phones to renew in bulk, then opens the renew-recharge
 * route with the picked devices. onCreate sets up a ViewPager2 over the still-empty fragments
 * list, and a coroutine then fills fragments and tabTitles from getMobileTypeList, one
 * BatchRenewFragment per returned type. Only the fragment on the current page keeps a selection
 * callback, which feeds handleSelection. That method stores the devices, updates the title and
 * enables the action button. fragments and tabTitles must stay the same length and in the same
 * order, because the tab mediator reads a title by page position.
 */
package com.zy16163.cloudphone.plugin.device.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.tabs.TabLayoutMediator
import com.zy16163.cloudphone.core.ActionBarStyle
import com.zy16163.cloudphone.core.ActivityBatchRenewBinding
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.ItemLayoutIds
import com.alibaba.android.arouter.launcher.ARouter as Router
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.StringRes3
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.core.getSize
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.plugin.device.fragment.BatchRenewFragment
import com.zy16163.cloudphone.core.requireData

@Route(path = "/device/BatchRenewActivity")
class BatchRenewActivity : BaseActivity() {
    private lateinit var viewBinding: ActivityBatchRenewBinding
    private val fragments = mutableListOf<BatchRenewFragment>()
    private val tabTitles = mutableListOf<String>()
    /**
     * Stays null until a fragment reports a selection, and the action button does nothing while it
     * is null.
     */
    private var selectedDevices: List<DeviceInfo>? = null

    // Only the given fragment reports its selection; all others are detached
    private fun showFragment(fragment: BatchRenewFragment) {
        fragments.forEach { if (fragment == it) {
            // The callback is set before notifySelectedDevices is called, so anything that call
            // reports reaches handleSelection.
            fragment.setSelectionCallback { handleSelection(it) }; fragment.notifySelectedDevices() } else {
            it.setSelectionCallback(null)
        } }
    }

    private fun handleSelection(devices: List<DeviceInfo>?) {
        selectedDevices = devices
        if (devices.isNullOrEmpty()) {
            getTitleBar()?.setTitle("请选择需要批量操作的云手机")
        } else {
            getTitleBar()?.setTitle("已选择${devices.getSize()}个云手机")
        }
        // The button is enabled only for a non-empty list; for example, three devices give the
        // count title and an enabled button, while null or empty gives the prompt title and a
        // disabled one.
        viewBinding.actionBtn.isEnabled = !devices.isNullOrEmpty()
    }

    override fun setupActionBar(actionBar: ActionBar, container: View) {
        super.setupActionBar(actionBar, container)
        actionBar.elevation = 0f
        getTitleBar()?.setStyle(ActionBarStyle.plain)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivityBatchRenewBinding.inflate(layoutInflater).apply {
            // The pager does not save or restore its own state, and the fragments are rebuilt from
            // the request on each creation.
            viewPager.isSaveEnabled = false
            viewPager.adapter = object : FragmentStateAdapter(this@BatchRenewActivity) {
                override fun getItemCount(): Int = fragments.size

                // Returns the stored instance, so the fragment shown is the same object that
                // showFragment sets callbacks on.
                override fun createFragment(position: Int): Fragment = fragments[position]
            }

            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    showFragment(fragments[position])
                }
            })

            actionBtn.setOnClickFastListener {
                selectedDevices?.let {
                    // The list is copied into an ArrayList because withSerializable needs a
                    // Serializable value.
                    Router.getInstance().build("/renew/RenewRechargeActivity").withSerializable("DEVICE_INFO_LIST", arrayListOf(*it.toTypedArray())).navigation(this@BatchRenewActivity)
                }
            }
        }
        setContentView(viewBinding.root)

        // Attached while tabTitles is empty; tabs appear once the adapter is notified after
        // loading.
        TabLayoutMediator(viewBinding.tabLayout, viewBinding.viewPager) { tab, position ->
            tab.customView = LayoutInflater.from(this).inflate(ItemLayoutIds.item_cloud_phone_tab, null)
            (tab.customView as? TextView)?.text = tabTitles[position]
        }.attach()

        lifecycleScope.launchWhenCreated {
            val result = ServiceLocator.getService(DeviceApi::class.java).getMobileTypeList(repayType = "repay")
            when (result) {
                is ApiResult.Success -> {
                    result.requireData.data.let {
                        if (it.isEmpty()) {
                            // An empty type list gives nothing to show, so the screen closes.
                            ToastUtils.showToast(StringRes3.unknown_error)
                            finish()
                        } else {
                            it.forEach { item ->
                                fragments.add(BatchRenewFragment().apply {
                                    arguments = Bundle().apply {
                                        putSerializable("RECHARGE_TYPE", item)
                                    }
                                })
                                tabTitles.add(item.name ?: "")
                            }
                            // Keeps every page alive, for example limit 3 for four types; a single
                            // type skips this, since ViewPager2 rejects a limit of 0.
                            if (it.size - 1 > 0)
                                viewBinding.viewPager.offscreenPageLimit = it.size - 1
                            viewBinding.viewPager.adapter?.notifyDataSetChanged()
                            // Wires up the current page directly instead of waiting for a
                            // page-change event.
                            showFragment(fragments[viewBinding.viewPager.currentItem])
                        }
                    }
                }
                is ApiResult.Failure -> {
                    result.code
                    // On failure the server message is shown and the screen closes.
                    ToastUtils.showToastText(result.message)
                    finish()
                }
                is ApiResult.ErrorResult -> {
                    ApiErrorHelper.getErrorCode(result)
                    // Other errors show the helper's message and also close the screen.
                    ToastUtils.showToastText(ApiErrorHelper.getErrorMessage(result))
                    finish()
                }
            }
        }
    }
}
