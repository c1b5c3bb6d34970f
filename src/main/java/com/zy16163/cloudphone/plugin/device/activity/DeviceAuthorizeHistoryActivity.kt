/*
 * Shows two tab-switched history lists in one container, one built with
 * DeviceAuthorizeHistoryFragment.newInstance(false) and the other with newInstance(true). Each
 * list fragment is created on the first visit to its tab and afterwards only hidden or shown, so
 * it keeps its state across tab switches. Fragments are tagged so that onCreate can reuse the ones
 * the fragment manager restored.
 */
package com.zy16163.cloudphone.plugin.device.activity

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.DeviceAuthorizeHistoryBinding
import com.zy16163.cloudphone.core.TitleBar
import com.zy16163.cloudphone.core.ViewIds
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.core.setFakeBold
import com.zy16163.cloudphone.plugin.device.fragment.DeviceAuthorizeHistoryFragment

@Route(path = "/device/DeviceAuthorizeHistoryActivity")
class DeviceAuthorizeHistoryActivity : BaseActivity() {

    private lateinit var viewBinding: DeviceAuthorizeHistoryBinding

    /**
     * Null until its tab is first shown or a tagged fragment is found in onCreate.
     */
    private var ownHistoryFragment: DeviceAuthorizeHistoryFragment? = null

    private var beAuthorizedHistoryFragment: DeviceAuthorizeHistoryFragment? = null

    /**
     * Selects and bolds the first tab and clears the other, then in one transaction hides the
     * other list if it exists and shows or adds this one.
     */
    private fun showOwnHistory() {
        viewBinding.deviceAuthorizeHistoryTab.isSelected = true
        viewBinding.deviceAuthorizeHistoryTab.setFakeBold(true)
        viewBinding.deviceBeAuthorizedHistoryTab.isSelected = false
        viewBinding.deviceBeAuthorizedHistoryTab.setFakeBold(false)
        val transaction = supportFragmentManager.beginTransaction()
        beAuthorizedHistoryFragment?.let {
            transaction.hide(it)
        }
        val targetFragment = ownHistoryFragment
        if (targetFragment != null) {
            transaction.show(targetFragment)
        } else {
            val newInstance = DeviceAuthorizeHistoryFragment.newInstance(false)
            ownHistoryFragment = newInstance
            // The tag lets onCreate find this fragment again after the activity is recreated.
            transaction.add(ViewIds.deviceAuthorizeHistoryContainer, newInstance, "ownHistory")
        }
        transaction.commit()
    }

    /**
     * Same steps as showOwnHistory with the two tabs and fragments swapped.
     */
    private fun showBeAuthorizedHistory() {
        viewBinding.deviceAuthorizeHistoryTab.isSelected = false
        viewBinding.deviceAuthorizeHistoryTab.setFakeBold(false)
        viewBinding.deviceBeAuthorizedHistoryTab.isSelected = true
        viewBinding.deviceBeAuthorizedHistoryTab.setFakeBold(true)
        val transaction = supportFragmentManager.beginTransaction()
        ownHistoryFragment?.let {
            transaction.hide(it)
        }
        val targetFragment = beAuthorizedHistoryFragment
        if (targetFragment != null) {
            transaction.show(targetFragment)
        } else {
            val newInstance = DeviceAuthorizeHistoryFragment.newInstance(true)
            beAuthorizedHistoryFragment = newInstance
            transaction.add(ViewIds.deviceAuthorizeHistoryContainer, newInstance, "beAuthorizedHistory")
        }
        transaction.commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = DeviceAuthorizeHistoryBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        getTitleBar()?.setTitle("授权记录")
        viewBinding.deviceAuthorizeHistoryTab.setOnClickFastListener {
            showOwnHistory()
        }
        viewBinding.deviceBeAuthorizedHistoryTab.setOnClickFastListener {
            showBeAuthorizedHistory()
        }
        // Looking up the tags first keeps a recreated activity from adding a second copy of a list
        // that was already restored; on a first start both lookups give null.
        ownHistoryFragment = supportFragmentManager.findFragmentByTag("ownHistory") as? DeviceAuthorizeHistoryFragment
        beAuthorizedHistoryFragment = supportFragmentManager.findFragmentByTag("beAuthorizedHistory") as? DeviceAuthorizeHistoryFragment
        // The own-history tab is the one shown after every onCreate, whichever tab was selected
        // before a recreation.
        showOwnHistory()
    }
}
