/*
 * Shows the intro items passed in through the intent, lets the user pick one, and closes on skip
 * or confirm. The adapter's selection callback drives the confirm button's enabled state and
 * label. Confirm reads the adapter's current selection to post a RechargeType event and an
 * analytics event. The window is laid out under the status bar, so the top container gets a margin
 * equal to the status bar height. On destroy, a per-user flag records that the intro was shown.
 */
package com.zy16163.cloudphone.plugin.guide.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.core.AccountProvider
import com.zy16163.cloudphone.core.ActivityNewUserGuideBinding
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.BaseActivity
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.RechargeType
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SharedPrefs
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.core.StringIds
import com.zy16163.cloudphone.core.ActivityHelper
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.api.resource.data.NewUserIntroInfo
import com.zy16163.cloudphone.plugin.guide.adapter.NewUserIntroAdapter

@Route(path = "/guide/NewUserGuideActivity")
class NewUserGuideActivity : BaseActivity() {
    private val tag = "NewUserGuideActivity"

    private lateinit var mViewBinding: ActivityNewUserGuideBinding
    private lateinit var mAdapter: NewUserIntroAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = ActivityNewUserGuideBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        // getSystemUiFlags keeps the flags already set and adds layout-stable and
        // layout-fullscreen, so content is drawn behind the status bar.
        window.decorView.systemUiVisibility = getSystemUiFlags()
        ActivityHelper.setLightStatusBar(this, true)
        ActivityHelper.setStatusBarColor(this, 0)
        // 内容区域下移一个状态栏高度
        with(mViewBinding.topContainer) {
            layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = ActivityHelper.getStatusBarHeight(this@NewUserGuideActivity)
            }
        }

        // The as? cast yields null when the extra is missing or is not a List, and that case ends
        // the activity just like an empty list.
        val introInfoList = intent?.getSerializableExtra("NEW_USER_INTRO_INFO_LIST") as? List<NewUserIntroInfo>
        if (introInfoList.isNullOrEmpty()) {
            Logger2.error(tag, "introInfoList empty, activity finished")
            finish()
            return
        }
        // The list size fills the title's format argument, so three items give 3.
        mViewBinding.titleText.text = StringIds.new_user_intro_title.getStringFormatted(introInfoList.size)
        // Runs each time the selection moves to a valid item, so the button is enabled and its
        // label names the chosen item.
        mAdapter = NewUserIntroAdapter {
            mViewBinding.confirmBtn.isEnabled = true
            mViewBinding.confirmBtn.text = StringIds.new_user_intro_confirm.getStringFormatted(it.name)
        }
        mViewBinding.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@NewUserGuideActivity)
            addItemDecoration(
                SpaceItemDecoration()
                    .setSpacing(0, 16.intDpToPx(), 16.intDpToPx(), 16.intDpToPx())
            )
            // With no item animator, the change notifications sent on each selection redraw rows
            // without a change animation.
            itemAnimator = null
            adapter = mAdapter
        }
        // Contents must be set before selectItem(0), because the adapter looks the position up in
        // its contents; with none loaded, no callback fires and the button is not updated.
        mAdapter.setContents(introInfoList)
        mAdapter.selectItem(0)
        mViewBinding.skipBtn.setOnClickFastListener {
            ServiceLocator.getService(Analytics3::class.java).trackEvent("new_introduce_skip")
            // The isFinishing check keeps a second click from calling finish again.
            if (!isFinishing) {
                finish()
            }
        }
        mViewBinding.confirmBtn.setOnClickFastListener {
            // The selected item may be null, and then a null rechargeTypeId is posted and
            // mobile_type is sent as an empty string.
            EventBus.getDefault().post(RechargeType(mAdapter.getSelectedInfo()?.rechargeTypeId))
            ServiceLocator.getService(Analytics3::class.java).trackEvent("new_introduce_next", mapOf("mobile_type" to mAdapter.getSelectedInfo()?.mobileType.orEmpty()))
            if (!isFinishing) {
                finish()
            }
        }
    }

    override fun onDestroy() {
        // Runs on every destroy, including the early finish for a missing or empty list, so the
        // flag is set even when no intro was displayed; the key includes the current uid, so each
        // account is tracked separately.
        SharedPrefs.getInstance("new_user_intro").putBoolean("intro_shown_${ServiceLocator.getService(AccountProvider::class.java).getUid()}", true)
        super.onDestroy()
    }

    private fun getSystemUiFlags(): Int {
        var flags = window.decorView.systemUiVisibility
        flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        return flags
    }
}
