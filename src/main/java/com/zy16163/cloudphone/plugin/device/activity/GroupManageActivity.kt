/*
 * Lists groups for management with a delete action on each row, backed by GroupInfoAdapter and
 * GroupManagePresenter, while a LoaderLayout shows loading, empty and error states and its retry
 * refreshes the list. A delete tap first asks for confirmation, then calls the device service's
 * deleteGroup in a lifecycle coroutine. Both failure kinds show a toast. On success the screen
 * closes if the presenter held one item, otherwise it refreshes, and then shows a success toast.
 * The screen registers with EventBus in onCreate, unregisters in onDestroy, and refreshes on each
 * LocalGroupChangedEvent.
 */
package com.zy16163.cloudphone.plugin.device.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.core.ActivityGroupManageBinding
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.CommonStrings
import com.zy16163.cloudphone.core.DeviceService
import com.zy16163.cloudphone.core.DialogHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe as EventSubscriber
import com.zy16163.cloudphone.core.GroupInfoAdapter
import com.zy16163.cloudphone.core.ListLoadCallback
import com.zy16163.cloudphone.core.LocalGroupChangedEvent
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.commonui.view.LoaderLayout
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.plugin.device.presenter.GroupManagePresenter
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/device/GroupManageActivity")
class GroupManageActivity : BaseActivity() {
    private lateinit var adapter: GroupInfoAdapter
    private var presenter: GroupManagePresenter? = null
    lateinit var viewBinding: ActivityGroupManageBinding
    override fun setupActionBar(actionBar: ActionBar, container: View) {
        super.setupActionBar(actionBar, container);
        getTitleBar()?.setTitle("管理分组")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivityGroupManageBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        val adapter = GroupInfoAdapter()
        this.adapter = adapter
        // A local val is captured by the delete and retry lambdas, so they never deal with the
        // nullable field.
        val presenter = GroupManagePresenter(adapter)
        this.presenter = presenter
        viewBinding.recyclerView.run {
            itemAnimator = null
            layoutManager = LinearLayoutManager(this@GroupManageActivity)
            addItemDecoration(
                SpaceItemDecoration()
                    .setSpacing(
                        0,
                        16.intDpToPx(),
                        16.intDpToPx(),
                        8.intDpToPx()
                    )
                    .apply {
                        // Header and footer positions are passed to the skip filter, so only group
                        // rows are given the spacing.
                        setSkipFilter {
                            adapter.isHeaderPosition(it) || adapter.isFooterPosition(it)
                        }
                    }
            )
        }
        // The listener receives the id of the group to delete; nothing is sent to the service
        // until the user confirms in the dialog.
        adapter.setOnDeleteClickListener { groupId ->
            DialogHelper.createDialog(
                this, null, CommonStrings.deleteGroupConfirm.getStringRes(),
                "确认", "取消", {
                    // launchWhenCreated runs in lifecycleScope, so the request is cancelled if the
                    // activity is destroyed first.
                    lifecycleScope.launchWhenCreated {
                        // The size is read before the delete call, so it reflects the list as
                        // shown when confirmed; a count of 1 means the deleted group was the only
                        // listed item.
                        val count = presenter.itemsSize
                        val result = ServiceLocator.getService("device", DeviceService::class.java).deleteGroup(groupId)
                        when (result) {
                            is ApiResult.Failure -> {
                                result.code
                                // A Failure carries its own message, which is shown as-is.
                                ToastUtils.showToastText(result.message)
                            }

                            is ApiResult.ErrorResult -> {
                                ApiErrorHelper.getErrorCode(result)
                                // For an ErrorResult the text shown comes from ApiErrorHelper, not
                                // from a message field.
                                ToastUtils.showToastText(ApiErrorHelper.getErrorMessage(result))
                            }

                            is ApiResult.Success -> {
                                result.data
                                // Removing the only group leaves nothing to manage here
                                if (count == 1) {
                                    finish()
                                } else {
                                    presenter.refresh()
                                }
                                // The toast still shows after finish(), because finish only
                                // schedules the activity to close and does not end this block.
                                ToastUtils.showToastText("删除成功")
                            }
                        }
                    }
                }, null
            ).show()
        }
        // The adapter is attached only after its delete listener is set, so no row can be bound
        // without the handler.
        viewBinding.recyclerView.adapter = adapter
        // This callback drives the loader layout and recycler view directly, since the screen has
        // no pull-to-refresh layout.
        presenter.setListener(
            ListLoadCallback(
                loaderLayout = viewBinding.loaderLayout,
                recyclerView = viewBinding.recyclerView
            )
        )
        viewBinding.loaderLayout.run {
            setEmptyView(LoaderLayout.EmptyView(this@GroupManageActivity))
            setLoadingView(LoaderLayout.LoadingView(this@GroupManageActivity))
            setErrorView(LoaderLayout.ErrorView(this@GroupManageActivity))
            setRetryCallback {
                presenter.refresh()
            }
        }
        // attach comes after the listener and loader views are set up, so the first load can show
        // its states.
        presenter.attach(this)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun refresh() {
        presenter?.refresh()
    }

    @EventSubscriber(threadMode = ThreadMode.MAIN)
    fun onLocalGroupChanged(event: LocalGroupChangedEvent) {
        // Calls refresh() with no argument, unlike the main group screen's handler for the same
        // event, which passes false.
        presenter?.refresh()
    }
}
