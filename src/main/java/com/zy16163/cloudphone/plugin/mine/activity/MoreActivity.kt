/*
 * Shows a "More" page with one row that opens the account deletion declaration screen through
 * ARouter. The page is registered under a route path so other modules can open it by that string.
 */
package com.zy16163.cloudphone.plugin.mine.activity

import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.core.ActivityMoreBinding
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.Colors
import com.alibaba.android.arouter.launcher.ARouter as Router
import com.zy16163.cloudphone.core.Strings
import com.zy16163.cloudphone.core.getDrawableWithContext
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.core.setOnClickFastListener

/**
 * Callers must build this exact path to reach the screen, so renaming it breaks those navigations.
 */
@Route(path = "/mine/MoreActivity")
class MoreActivity : BaseActivity() {
    private lateinit var binding: ActivityMoreBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMoreBinding.inflate(layoutInflater)
        setContentView(binding.root)

        getTitleBar()?.title = Strings.more_title.getStringRes()

        // The shared item layout is reused for the deletion row: the title and background are set
        // here, and the arrow is made invisible while it still takes up its space.
        binding.settingItem.apply {
            titleText.text = Strings.account_delete_title.getStringRes()
            root.background = Colors.item_background.getDrawableWithContext()
            arrow.visibility = View.INVISIBLE
            root.setOnClickFastListener {
                // The target is found by its route string at click time, with this activity as the
                // navigation context.
                Router.getInstance().build("/account/AccountDeleteDeclarationActivity").navigation(this@MoreActivity)
            }
        }
    }
}
