/*
 * Builds the entry screen of the exchange feature. setupActionBar adds a text button to the title
 * bar that routes to the history screen, and sets the title. onCreate fills the list with two
 * fixed operation items, each with a title, an icon and a click action that routes elsewhere
 * through ARouter. The first item opens the code submit screen with a usage flag. The second opens
 * the renewal type selection screen with no extras.
 */
package com.zy16163.cloudphone.plugin.exchange.activity

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.zy16163.cloudphone.commonui.view.CompatTextView
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.Colors
import com.zy16163.cloudphone.core.Drawables
import com.zy16163.cloudphone.core.ExchangeMainBinding
import com.zy16163.cloudphone.core.ExchangeOperationItem
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.core.Strings
import com.zy16163.cloudphone.core.getDrawableWithContext
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.core.setFakeBold
import com.zy16163.cloudphone.plugin.exchange.adpater.ExchangeOperationAdapter
import com.zy16163.cloudphone.plugin.export.ActivityExtra.ExchangeCodeSubmitActivity.CodeUsage

@Route(path = "/exchange/ExchangeMainActivity")
class ExchangeMainActivity : BaseActivity() {
    /**
     * Assigned in onCreate before any other use.
     */
    private lateinit var viewBinding: ExchangeMainBinding

    override fun setupActionBar(actionBar: ActionBar, container: View) {
        super.setupActionBar(actionBar, container)
        // The right view is built in code: bold 14sp text in the action bar text colour, a 16x16
        // dp icon on its left and 3 dp of padding.
        val rightView = CompatTextView(this).apply {
            text = "记录"
            setFakeBold(true)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
            setTextColor(ContextCompat.getColor(this@ExchangeMainActivity, Colors.action_bar_text))
            setDrawableLeftWithSize(Drawables.ic_exchange_history.getDrawableWithContext(), 16.intDpToPx(), 16.intDpToPx())
            setDrawablePadding(3.intDpToPx())
            setOnClickFastListener {
                // This path matches the @Route of ExchangeHistoryActivity.
                ARouter.getInstance().build("/exchange/ExchangeHistoryActivity").navigation(this@ExchangeMainActivity)
            }
        }
        // The view wraps its content. When getTitleBar returns null, the safe calls skip both the
        // right view and the title.
        getTitleBar()?.setRightView(
            rightView,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        )
        getTitleBar()?.setTitle("兑换中心")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ExchangeMainBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        viewBinding.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@ExchangeMainActivity)
            val operationAdapter = ExchangeOperationAdapter()
            // The contents are set before the adapter is attached, and the list is fixed at two
            // items.
            operationAdapter.setContents(
                listOf(
                    ExchangeOperationItem("兑换新设备", Drawables.ic_exchange_new_device) {
                        // CODE_USAGE carries the enum ordinal, not the enum. The receiver must map
                        // the int back by position, so reordering CodeUsage changes what this
                        // value means.
                        ARouter.getInstance().build("/exchange/ExchangeCodeSubmitActivity")
                            .withInt("CODE_USAGE", CodeUsage.NEW_DEVICES.ordinal)
                            .navigation(context)
                    },
                    ExchangeOperationItem(Strings.exchange_renew.getStringRes(), Drawables.ic_exchange_renew) {
                        // This path matches the @Route of ExchangeTypeSelectActivity, and no
                        // extras are passed.
                        ARouter.getInstance().build("/exchange/ExchangeTypeSelectActivity").navigation(context)
                    },
                )
            )
            setAdapter(operationAdapter)
            // Only two spacing values are given here, against three on the other list screens.
            addItemDecoration(SpaceItemDecoration().setSpacing(16.intDpToPx(), 16.intDpToPx()))
        }
    }
}
