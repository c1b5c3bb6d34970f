/*
 * Hosts the app's four bottom tabs, each backed by a fragment that is created on first use, added
 * once, and afterwards only shown or hidden. Tab clicks and EventBus events all go through
 * showTabFragment, which reads and updates the shared fragments cache and currentPosition;
 * hideOthers decides what to hide in the same transaction. onCreate wires the tabs and re-caches
 * restored fragments before the first showTabFragment(0) call. It registers for events after
 * starting the guide and upgrade checks, and onDestroy unregisters.
 */
package com.zy16163.cloudphone.activity

import androidx.lifecycle.lifecycleScope
import android.graphics.Color
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.R
import com.zy16163.cloudphone.api.exchange.dialog.BottomExchangeCodeOrderDialog
import com.zy16163.cloudphone.api.push.data.response.ResponseOrderPaid
import com.zy16163.cloudphone.core.ActivityHelper
import com.zy16163.cloudphone.core.ActivityMainBinding
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.AccountProvider
import com.zy16163.cloudphone.core.BackPressHandler
import com.zy16163.cloudphone.core.BaseActivity
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.GotoRenewPageEvent
import com.zy16163.cloudphone.core.GuideFeature2
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.RechargeType
import com.zy16163.cloudphone.core.ServiceLocator
import org.greenrobot.eventbus.Subscribe
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.UpgradeChecker
import com.zy16163.cloudphone.core.orEmptyString
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.plugin.device.fragment.MainDeviceFragment
import com.zy16163.cloudphone.plugin.mine.fragment.MainMineFragment
import com.zy16163.cloudphone.plugin.purchase.fragment.MainPurchaseFragment
import com.zy16163.cloudphone.plugin.renew.fragment.MainRenewFragment
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/main/MainActivity")
class MainActivity : BaseActivity() {

    private val tag = "MainActivity"
    /**
     * Cache of tab fragments keyed by tab position 0..3. It is filled from the fragment manager
     * after recreation or on first display of a tab, and hideOthers reads it.
     */
    private var fragments = SparseArray<Fragment>()
    private lateinit var viewBinding: ActivityMainBinding
    /**
     * Position of the visible tab, or -1 until the first tab has been shown; a SparseArray lookup
     * with -1 returns null.
     */
    private var currentPosition = -1

    /**
     * The current tab's fragment can consume back by implementing BackPressHandler and returning
     * true. Otherwise the task is sent to the background, so the activity is not finished.
     */
    override fun onBackPressed() {
        val currentFragment = fragments[currentPosition]
        if ((currentFragment as? BackPressHandler)?.onBackPressed() == true) {
            return
        }

        moveTaskToBack(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        // Keeps the existing system UI flags and adds layout-stable and layout-fullscreen, so
        // content is laid out under the transparent status bar set just below.
        window.decorView.systemUiVisibility = getFullscreenUiFlags()
        ActivityHelper.setLightStatusBar(this, true)
        ActivityHelper.setStatusBarColor(this, Color.TRANSPARENT)

        viewBinding.tabItem0.setOnClickFastListener {
            ServiceLocator.get(Analytics3::class.java).trackAction("device_tab_click")
            showTabFragment(position = 0)
        }
        viewBinding.tabItem1.setOnClickFastListener {
            ServiceLocator.get(Analytics3::class.java).trackAction("purchase_tab_click")
            showTabFragment(position = 1)
        }
        viewBinding.tabItem2.setOnClickFastListener {
            ServiceLocator.get(Analytics3::class.java).trackAction("renew_tab_click")
            showTabFragment(position = 2)
        }
        viewBinding.tabItem3.setOnClickFastListener {
            ServiceLocator.get(Analytics3::class.java).trackAction("mine_tab_click")
            showTabFragment(position = 3)
        }

        // Tab fragments restored by the fragment manager are cached again by their tags.
        for (i in 0..3) {
            supportFragmentManager.findFragmentByTag("tab_$i")?.let { fragments.put(i, it) }
        }
        // Shows the device tab at startup; a restored tab 0 fragment found above is reused instead
        // of creating a second one.
        showTabFragment(0)

        // The intro guide is checked only for logged-out users, while the free-device and popup
        // guides are checked on every creation.
        if (!ServiceLocator.get(AccountProvider::class.java).isLoggedIn()) {
            ServiceLocator.getNamed("guide", GuideFeature2::class.java).checkNewUserIntroGuide(this, false, null)
        }
        ServiceLocator.getNamed("guide", GuideFeature2::class.java).checkNewUserFreeDeviceGuide(this, this.lifecycleScope)
        ServiceLocator.getNamed("guide", GuideFeature2::class.java).checkPopupGuide(this)

        ServiceLocator.get(UpgradeChecker::class.java).checkUpgrade(this, false)

        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Runs on the main thread. A paid order opens the exchange code dialog only when it carries at
     * least one exchange code; null or empty lists are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaidOrder(event: ResponseOrderPaid) {
        event.exchangeCodeList?.takeIf { it.isNotEmpty() }?.let {
            showExchangeCodeDialog(event)
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes user info on every resume, in the activity's lifecycle scope.
        ServiceLocator.get(AccountProvider::class.java).fetchUserInfo(this.lifecycleScope)
    }

    private fun createDeviceFragment(): Fragment {
        return MainDeviceFragment()
    }

    private fun createPurchaseFragment(): Fragment {
        return MainPurchaseFragment()
    }

    private fun createMineFragment(): Fragment {
        return MainMineFragment()
    }

    private fun createRenewFragment(): Fragment {
        return MainRenewFragment()
    }

    private fun getFullscreenUiFlags(): Int {
        var flags = 0
        flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        return window.decorView.systemUiVisibility or flags
    }

    private fun showExchangeCodeDialog(paid: ResponseOrderPaid) {
        BottomExchangeCodeOrderDialog(
            this,
            paid.exchangeCodeList ?: emptyList(),
            paid.rechargeTypeName.orEmptyString(),
            paid.exchangeCodeValidTimeInMills,
            paid.exchangeCodeDays.orEmptyString()
        ).show()
    }

    /**
     * Switches the visible tab; model, when given, is a recharge type id for the purchase
     * fragment. Reselecting the current tab returns early except for tab 1. For example, with
     * currentPosition 1, a RechargeType event skips the early return and still reaches
     * switchRechargeType.
     */
    private fun showTabFragment(position: Int, model: String? = null) {
        Logger2.d(tag, "show tab fragment pos = $position")

        if (position == currentPosition && position != 1) {
            return
        }
        // Marks only the child at the target index as selected, so the tab container's child order
        // must match positions 0..3.
        for (i in 0 until viewBinding.tabContainer.childCount) {
            viewBinding.tabContainer.getChildAt(i).isSelected = position == i
        }
        // Before the first tab is shown, currentPosition is -1, so fragments[-1] yields null and
        // every other cached fragment is hidden instead.
        val lastFragment = fragments[currentPosition]
        var fragment = fragments[position]
        // Computed before creation, so a newly created fragment is added with a tag instead of
        // shown.
        val needAdd = fragment == null
        if (fragment == null) {
            // Positions outside 0..3 yield null; the null check below then leaves currentPosition
            // and the cache untouched.
            fragment = when (position) {
                0 -> createDeviceFragment()
                1 -> createPurchaseFragment()
                3 -> createMineFragment()
                2 -> createRenewFragment()
                else -> null
            }
        }
        // Only a MainPurchaseFragment receives the model. Its callback shows an unavailable-model
        // toast and re-runs the new user intro guide with its second argument true.
        model?.let {
            (fragment as? MainPurchaseFragment)?.switchRechargeType(it) {
                ToastUtils.showToastText("当前机型不可用")
                ServiceLocator.getNamed("guide", GuideFeature2::class.java).checkNewUserIntroGuide(this, true, null)
            }
        }
        Logger2.d(tag, "last fragment = $lastFragment, target fragment = $fragment, need add = $needAdd")

        fragment?.let {
            if (needAdd) {
                val f = it
                supportFragmentManager.beginTransaction().apply {
                    hideOthers(this, lastFragment, f)
                    // The tag tab_position is what onCreate looks up after recreation, so both
                    // places must use the same format.
                    add(R.id.fragment_container, f, "tab_$position").commit()
                }
            } else {
                supportFragmentManager.beginTransaction().apply {
                    hideOthers(this, lastFragment, it)
                    show(it)
                    commit()
                }
            }
            // Caching and updating currentPosition only after committing means the next call hides
            // this fragment as lastFragment.
            fragments.put(position, it)
            currentPosition = position
        }
    }

    /**
     * When a previous fragment is known, only it is hidden. With none, every cached fragment
     * except the target is hidden; this covers the first call after recreation, when restored
     * fragments may all be visible. For example, restored tabs 0 and 3 with target 0 hide only tab
     * 3.
     */
    private fun hideOthers(transaction: FragmentTransaction, lastFragment: Fragment?, target: Fragment) {
        if (lastFragment != null) {
            transaction.hide(lastFragment)
            return
        }
        for (i in 0 until fragments.size()) {
            val cached = fragments.valueAt(i)
            if (cached !== target) transaction.hide(cached)
        }
    }

    /**
     * A RechargeType event opens the purchase tab and applies its rechargeTypeId; the
     * GotoRenewPageEvent handler below opens the renew tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGotoBuyPage(event: RechargeType) {
        showTabFragment(position = 1, model = event.rechargeTypeId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGotoRenewPage(event: GotoRenewPageEvent) {
        showTabFragment(position = 2)
    }
}
