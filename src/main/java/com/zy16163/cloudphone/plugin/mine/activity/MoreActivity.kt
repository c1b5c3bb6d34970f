package com.zy16163.cloudphone.plugin.mine.activity

import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.core.ActivityMoreBinding
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.Colors
import com.zy16163.cloudphone.core.Router
import com.zy16163.cloudphone.core.Strings
import com.zy16163.cloudphone.core.getDrawableWithContext
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.core.setDebouncedClickAction

/**
 * Registered with the router under this path so other modules can open it by name.
 */
@Route(path = "/mine/MoreActivity")
class MoreActivity : BaseActivity() {
    private lateinit var binding: ActivityMoreBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMoreBinding.inflate(layoutInflater)
        setContentView(binding.root)

        actionBar()?.title = getStringRes(Strings.more_title)

        binding.settingItem.apply {
            titleText.text = getStringRes(Strings.account_delete_title)
            root.background = getDrawableWithContext(Colors.item_background)
            // The arrow is made invisible rather than gone, so the row keeps its usual spacing.
            arrow.visibility = View.INVISIBLE
            // Opens the account deletion declaration screen by route path; clicks are debounced so
            // a quick double tap opens it once.
            root.setDebouncedClickAction {
                Router.get().build("/account/AccountDeleteDeclarationActivity").navigation(this@MoreActivity)
            }
        }
    }
}
