/*
 * Hosts a GroupContentFragment for the DeviceGroupInfo passed in the intent and finishes right
 * away if that extra is missing. The root fragment is itself on the back stack, so the back
 * handler pops only while more than one entry exists and otherwise closes the activity.
 */
package com.zy16163.cloudphone.plugin.device.activity

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.core.ActivityGroupContentBinding
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.ViewIds
import com.zy16163.cloudphone.plugin.device.fragment.GroupContentFragment

@Route(path = "/device/GroupContentActivity")
class GroupContentActivity : BaseActivity() {

    private lateinit var mViewBinding: ActivityGroupContentBinding
    private var groupInfo: DeviceGroupInfo? = null

    /**
     * Adding the root with addToBackStack makes the back stack count at least 1 from here on.
     */
    private fun addContentFragment() {
        val groupInfo = groupInfo ?: return
        val fg = GroupContentFragment(groupInfo)
        supportFragmentManager.beginTransaction()
            .add(ViewIds.fragmentContainer, fg, GroupContentFragment::class.java.simpleName)
            .addToBackStack(fg.tag)
            .commit()
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // With 2 entries, the title goes back to the group name and the top entry is popped; with
        // 1 entry, the activity finishes instead of popping the root and leaving the container
        // empty.
        if (supportFragmentManager.backStackEntryCount > 1) {
            supportActionBar?.title = groupInfo?.name
            // 当存在多个时，退回上一个
            super.onBackPressed()
        } else {
            // 当仅剩本页时，直接关页面
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = ActivityGroupContentBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        @Suppress("DEPRECATION")
        groupInfo = intent?.getSerializableExtra("GROUP_INFO") as? DeviceGroupInfo ?: run {
            finish()
            return
        }
        supportActionBar?.title = groupInfo?.name
        // After re-creation the fragment manager restores the fragment, so adding it again would
        // create a duplicate.
        if (savedInstanceState == null) addContentFragment()
    }
}
