/*
 * Shows the group list screen: a refreshable vertical list topped by a search header row, with
 * title-bar and add buttons that route to the manage, create and search screens. onCreate builds a
 * GroupMainAdapter, hands it to a GroupMainPresenter, and wires pull-to-refresh and the load
 * callback to that presenter before calling attach. After each completed refresh, the manage
 * button is enabled only if the presenter reports custom groups. The screen registers with
 * EventBus at the end of onCreate and unregisters in onDestroy; while registered, a
 * LocalGroupChangedEvent triggers a presenter refresh on the main thread.
 */
package com.zy16163.cloudphone.plugin.device.activity

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.core.ActionBarStyle
import com.zy16163.cloudphone.core.ActivityGroupMainBinding
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.CommonColors
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe as EventSubscriber
import com.zy16163.cloudphone.core.GroupMainAdapter
import com.zy16163.cloudphone.core.LayoutGroupSearchHeaderBinding
import com.zy16163.cloudphone.core.ListLoadCallback
import com.zy16163.cloudphone.core.LocalGroupChangedEvent
import com.alibaba.android.arouter.launcher.ARouter as Router
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.commonui.view.CompatTextView
import com.zy16163.cloudphone.core.getDrawableWithContext
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.core.setFakeBold
import com.zy16163.cloudphone.plugin.device.presenter.GroupMainPresenter
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/device/GroupMainActivity")
class GroupMainActivity : BaseActivity() {
    private lateinit var adapter: GroupMainAdapter
    private var presenter: GroupMainPresenter? = null
    /**
     * Nullable because it is only created in setupActionBar; the refresh callback reaches it
     * through a safe call, so a missing button is simply skipped.
     */
    private var manageButton: TextView? = null
    lateinit var viewBinding: ActivityGroupMainBinding
    override fun setupActionBar(actionBar: ActionBar, container: View) {
        super.setupActionBar(actionBar, container);
        // The title-bar button is bold 14sp text with a 16dp-square icon on its left and a 3dp gap
        // between them; a tap routes to the manage screen.
        manageButton = CompatTextView(this).apply {
            text = "管理"
            setFakeBold(true)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTextColor(ContextCompat.getColor(this@GroupMainActivity, CommonColors.textPrimary))
            setDrawableLeftWithSize(ActionBarStyle.manageIcon.getDrawableWithContext(), 16.intDpToPx(), 16.intDpToPx())
            compoundDrawablePadding = 3.intDpToPx()
            setOnClickFastListener {
                Router.getInstance().build("/device/GroupManageActivity").navigation(this@GroupMainActivity)
            }
        }
        // -2 is WRAP_CONTENT for both width and height, so the button takes the size of its text
        // and icon.
        getTitleBar()?.addRightView(manageButton!!, FrameLayout.LayoutParams(-2, -2))
        getTitleBar()?.setTitle("分组管理")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivityGroupMainBinding.inflate(layoutInflater).also {
            it.addGroup.setOnClickFastListener {
                // Inside also the binding is `it`, so `this` is still the activity and is used as
                // the navigation context.
                Router.getInstance().build("/device/GroupCreateActivity").navigation(this)
            }
        }
        setContentView(viewBinding.root)
        // A local val is used so the lambdas below capture a non-null adapter instead of the
        // lateinit field.
        val adapter = GroupMainAdapter()
        this.adapter = adapter

        // This header only looks like a search box: a tap opens the search screen and no text is
        // entered here.
        val searchView = LayoutGroupSearchHeaderBinding.inflate(layoutInflater)
        searchView.fakeSearchInput.setOnClickFastListener {
            Router.getInstance().build("/device/GroupSearchActivity").navigation(this)
        }
        // The header gets explicit RecyclerView.LayoutParams (full width, 88dp tall) so the list
        // can lay it out as a row.
        searchView.root.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 88.intDpToPx())
        adapter.addHeaderView(searchView.root)
        // The presenter fills the adapter it is given; the local reference lets the refresh
        // lambdas avoid the nullable field.
        val groupPresenter = GroupMainPresenter(adapter)
        presenter = groupPresenter
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        viewBinding.recyclerView.run {
            // With no item animator, items redraw in place after a refresh instead of animating.
            itemAnimator = null
            this.layoutManager = layoutManager
            this.adapter = adapter;
            addItemDecoration(
                SpaceItemDecoration()
                    .setSpacing(0, 0, 16.intDpToPx(), 0, 16.intDpToPx())
            )
        }

        viewBinding.refreshLayout.run {
            setHeaderHeight(60f)
            setHeaderMaxDragRate(2f)
            // Pulling down calls refresh() with no argument, unlike the event handler below, which
            // passes false.
            setOnRefreshListener {
                groupPresenter.refresh()
            }
        }
        // The callback is bound to the refresh layout; the override keeps the base behaviour and
        // then updates the manage button.
        groupPresenter.setListener(object : ListLoadCallback(viewBinding.refreshLayout) {
            override fun onRefreshComplete(
                isEmpty: Boolean,
                hasMore: Boolean
            ) {
                super.onRefreshComplete(isEmpty, hasMore)
                // Managing only makes sense when custom groups exist, so the button's enabled
                // state is recomputed after every load, empty or not.
                manageButton?.isEnabled = groupPresenter.hasCustomGroups()
            }
        });
        // attach is called only after the adapter, refresh listener and load callback are in
        // place, so whatever it starts reports through them.
        groupPresenter.attach(this)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching an activity that is
        // being torn down.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun refresh() {
        // Does nothing if onCreate has not yet created the presenter.
        presenter?.refresh()
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so the presenter and views can be
     * touched directly.
     */
    @EventSubscriber(threadMode = ThreadMode.MAIN)
    fun onLocalGroupChanged(event: LocalGroupChangedEvent) {
        presenter?.refresh(false)
    }
}
