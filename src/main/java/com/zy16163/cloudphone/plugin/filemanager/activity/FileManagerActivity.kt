/*
 * Shows the user's uploaded files in a pull-to-refresh list and starts actions on them. A
 * FileManagerPresenter does the loading: the refresh layout calls refresh, the recycler view calls
 * loadMore, and a ListLoadCallback reports each refresh back so the delete button and back-to-top
 * button can be updated. When a file has reached DownloadSuccess, tapping its action either opens
 * a device selection route or, if an entry device id came with the intent, calls FileManagerApi
 * directly to install an APK or push another file to those devices. The presenter's remaining
 * count decides what the select-file button does.
 */
package com.zy16163.cloudphone.plugin.filemanager.activity

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.common.ColorRes
import com.zy16163.cloudphone.common.DrawableRes
import com.zy16163.cloudphone.core.FileManagerApi
import com.zy16163.cloudphone.core.FileManagerBinding
import com.zy16163.cloudphone.core.InstallTaskRegistry
import com.zy16163.cloudphone.core.ListLoadCallback
import com.zy16163.cloudphone.core.LoadMoreListener
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.alibaba.android.arouter.launcher.ARouter as Router
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.common.StringRes
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.getDrawableWithContext
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.core.setFakeBold
import com.zy16163.cloudphone.commonui.view.CompatTextView
import com.zy16163.cloudphone.commonui.view.LoaderLayout
import com.zy16163.cloudphone.api.filemanager.data.ApkInfo
import com.zy16163.cloudphone.api.filemanager.data.InstallApkDetail
import com.zy16163.cloudphone.api.filemanager.data.InstallApkParam
import com.zy16163.cloudphone.api.filemanager.data.PushFileDetail
import com.zy16163.cloudphone.api.filemanager.data.PushFileParam
import com.zy16163.cloudphone.api.filemanager.data.UploadStatus
import com.zy16163.cloudphone.plugin.filemanager.FileManagerLoadMoreView
import com.zy16163.cloudphone.plugin.filemanager.adapter.FileManagerAdapter
import com.zy16163.cloudphone.plugin.filemanager.presenter.FileManagerPresenter

@Route(path = "/filemanager/FileManagerActivity")
class FileManagerActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any view is wired, so every later callback can read it.
     */
    private lateinit var mBinding : FileManagerBinding
    private val tag = "FileManagerActivity"

    /**
     * Created in onCreate and then reached with !! from the listeners set up there, so those
     * listeners must not fire before onCreate has run.
     */
    private var presenter : FileManagerPresenter? = null

    /**
     * Title bar delete action, kept so the refresh callback can enable or disable it after each
     * load.
     */
    private var deleteButton : TextView? = null

    override fun setupActionBar(
        actionBar: ActionBar,
        container: View
    ) {
        super.setupActionBar(actionBar, container)

        // Starts disabled and is only enabled by onRefreshComplete, so the delete screen cannot be
        // opened before the first load has finished.
        deleteButton = CompatTextView(this).apply {
            isEnabled = false
            text = "删除"
            setFakeBold(true)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTextColor(ContextCompat.getColor(this@FileManagerActivity, ColorRes.actionbarItemContent))
            setDrawableLeftWithSize(DrawableRes.icon_delete.getDrawableWithContext(), 16.intDpToPx(), 16.intDpToPx())
            setDrawablePadding(3.intDpToPx())
            setOnClickFastListener {
                Router.getInstance().build("/filemanager/DeleteUploadedActivity").navigation(this@FileManagerActivity)
            }
        }
        // The button is added to the right side of the title bar and sized to wrap its text and
        // icon.
        getTitleBar()?.addRightView(deleteButton!!, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))

        getTitleBar()?.setTitle(StringRes.title_file_manager.getStringRes())
    }

    override fun onFirstResume() {
        super.onFirstResume()
        // Starts the initial load through the refresh layout, which in turn calls
        // presenter.refresh via the listener set in onCreate.
        mBinding.refreshLayout.autoRefresh()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = FileManagerBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        // A missing or empty entry device id makes actions open a device selection screen; a
        // present one sends requests straight to that device.
        val entryDeviceId = intent?.getStringExtra("ENTRY_DEVICE_ID")
        val otherDeviceIdList = intent?.getStringArrayListExtra("ENTRY_OTHER_DEVICE_ID_LIST")

        val fileManagerAdapter = FileManagerAdapter()

        // Only items whose status is DownloadSuccess react; taps on items in any other state do
        // nothing.
        fileManagerAdapter.actionListener = {
            if (it.status == UploadStatus.DownloadSuccess) {
                // APK files are installed, and every other file type is pushed as a plain file.
                if (it.fileInfo is ApkInfo) {
                    if (entryDeviceId.isNullOrEmpty()) {
                        Router.getInstance().build("/device/InstallDeviceSelectActivity")
                            .withString("INSTALL_APK_FILE_NAME", it.fileInfo.fileName)
                            .withString("PACKAGE_NAME", (it.fileInfo as ApkInfo).packageName)
                            .navigation(this@FileManagerActivity)
                    } else {
                        // Runs in lifecycleScope, so the request is cancelled if the activity is
                        // destroyed before it returns.
                        this.lifecycleScope.launch {
                            val api = ServiceLocator.getService(FileManagerApi::class.java)
                            // The target list starts with the entry device and then appends the
                            // other ids, e.g. entry "a" with others ["b","c"] gives ["a","b","c"].
                            val result = api.installApk(InstallApkParam(mutableListOf(InstallApkDetail(it.fileInfo.fileName)), mutableListOf(entryDeviceId).apply { if (otherDeviceIdList != null) addAll(otherDeviceIdList) }))

                            // Failure shows its own message, while ErrorResult is first passed to
                            // ApiErrorHelper.handle and then shown with the helper's message.
                            // Anything else is treated as Success and only shows a start toast.
                            if (result is ApiResult.Failure) {
                                result.code
                                ToastUtils.showToastText(result.message)
                            } else if (result is ApiResult.ErrorResult) {
                                ApiErrorHelper.handle(result)
                                ToastUtils.showToastText(ApiErrorHelper.getMessage(result))
                            } else {
                                (result as ApiResult.Success).data
                                ToastUtils.showToastText("开始安装")
                            }
                        }
                    }
                } else {
                    if (entryDeviceId.isNullOrEmpty()) {
                        Router.getInstance().build("/device/SyncDeviceSelectActivity")
                            .withString("FILE_NAME", it.fileInfo.fileName)
                            .navigation(this)
                    } else {
                        // Same request and result handling as the install branch, but it calls
                        // pushFile with PushFileDetail entries.
                        this.lifecycleScope.launch {
                            val api = ServiceLocator.getService(FileManagerApi::class.java)
                            val result = api.pushFile(PushFileParam(mutableListOf(PushFileDetail(it.fileInfo.fileName)), mutableListOf(entryDeviceId).apply { if (otherDeviceIdList != null) addAll(otherDeviceIdList) }))

                            if (result is ApiResult.Failure) {
                                result.code
                                ToastUtils.showToastText(result.message)
                            } else if (result is ApiResult.ErrorResult) {
                                ApiErrorHelper.handle(result)
                                ToastUtils.showToastText(ApiErrorHelper.getMessage(result))
                            } else {
                                (result as ApiResult.Success).data
                                ToastUtils.showToastText("开始推送")
                            }
                        }
                    }
                }
            }
        }

        // The presenter gets the adapter and both device ids, so its loads can use the same target
        // devices as the actions above.
        presenter = FileManagerPresenter(fileManagerAdapter, entryDeviceId, otherDeviceIdList)

        // The listener is set before attach at the end of onCreate, so the first refresh result
        // has somewhere to go.
        presenter!!.setListener(object : ListLoadCallback(mBinding.refreshLayout, mBinding.loaderLayout, mBinding.recyclerView, false) {
            override fun onRefreshComplete(
                isEmpty: Boolean,
                hasMore: Boolean
            ) {
                super.onRefreshComplete(
                    isEmpty,
                    hasMore
                )

                // Runs the scroll check as a later main-thread message rather than inside this
                // callback, after the refreshed rows have been handed to the list.
                scheduleScrollVisibilityUpdate()

                // Enabled only above two items, e.g. two items leaves it disabled and three
                // enables it.
                deleteButton?.isEnabled = presenter!!.itemsSize > 2
            }
        })

        // Each new remaining count replaces the button's click listener, so a tap always uses the
        // latest value.
        presenter!!.remainCount.observe(this) { remainSpaceKB ->
            if (remainSpaceKB == null || remainSpaceKB != 0L) {
                mBinding.fileManagerSelectFileBtn.setOnClickFastListener {
                    Logger2.info(tag, "individualFileNameSet: " + presenter!!.uploadingFiles)
                    Logger2.info(tag, "remain: $remainSpaceKB")

                    // The remaining count is multiplied by 1024 before it is passed on, e.g. 500
                    // becomes 512000.
                    Router.getInstance().build("/filemanager/SelectFileActivity")
                        .withLong("UPLOAD_REMAIN_SPACE", remainSpaceKB * 1024)
                        .withStringArrayList("UPLOAD_FILE_NAME_LIST", ArrayList<String>().apply {
                            // Names of files still uploading are passed along as a copied
                            // ArrayList, taken when the button is tapped.
                            addAll(presenter!!.uploadingFiles)
                        })
                        .withStringArrayList("INSTALL_DEVICE_ID_LIST", ArrayList<String>().apply {
                            // The other device ids are only added when an entry device exists, so
                            // without one the list is empty.
                            if (entryDeviceId != null) {
                                add(entryDeviceId)
                                if (otherDeviceIdList != null) addAll(otherDeviceIdList)
                            }
                        })
                        .navigation(this@FileManagerActivity)
                }
            } else {
                // A count of zero keeps the user on this screen and only shows a toast.
                mBinding.fileManagerSelectFileBtn.setOnClickFastListener {
                    ToastUtils.showToastText("无可用余量，请删除已有文件后重试")
                }
            }
        }

        mBinding.recyclerView.run {
            // With no item animator, rows are not animated when the list changes.
            itemAnimator = null
            layoutManager = LinearLayoutManager(this@FileManagerActivity)

            addItemDecoration(
                SpaceItemDecoration()
                    .setSpacing(0,0, 12.intDpToPx(), 12.intDpToPx())
                    .setSkipFilter { pos ->
                        fileManagerAdapter.isHeaderPosition(pos) || fileManagerAdapter.isFooterPosition(pos)
                    }
            )

            setAdapter(fileManagerAdapter)

            setLoadMoreView(FileManagerLoadMoreView(context).apply {
                // Tapping the load-more view asks the presenter to add a header item, which is
                // separate from the loadMore call below.
                loadMoreListener = LoadMoreListener {
                    presenter!!.addHeaderItem()
                }
            })
            setOnLoadMoreListener {
                presenter!!.loadMore()
            }
            // Tells the list whether the presenter is still refreshing, read through
            // presenter.isRefreshing.
            setOnRefreshChecker {
                presenter!!.isRefreshing
            }
        }

        mBinding.refreshLayout.run {
            setHeaderHeight(60.0f)
            setHeaderMaxDragRate(2.0f)
            setOnRefreshListener {
                presenter!!.refresh()
            }
        }

        mBinding.loaderLayout.setLoadingView(LoaderLayout.LoadingView(this))
        mBinding.loaderLayout.setErrorView(LoaderLayout.ErrorView(this))
            .setRetryCallback {
                mBinding.refreshLayout.autoRefresh()
            }

        // Attached last, after the adapter, listeners and observers are all in place.
        presenter!!.attach(this)
    }

    override fun onDestroy() {
        // Clears the shared install task registry before the activity is torn down.
        InstallTaskRegistry.instance.tasks.clear()
        Logger2.info(tag, "clear InstallTask")

        super.onDestroy()
    }

    private var firstResume : Boolean = true

    override fun onResume() {
        super.onResume()

        // The first resume does not refresh; later ones do
        if (!firstResume) {
            // The first load is started by autoRefresh in onFirstResume, so skipping the first
            // resume avoids a second refresh. Later resumes, such as coming back from the select
            // or delete screens, reload the list.
            presenter?.refresh()
        } else {
            firstResume = false
        }
    }

    // Hidden while the list fits on screen and cannot scroll either way
    private fun updateBackToTopVisibility() {
        // -1 checks upward scrolling and 1 checks downward scrolling.
        val canScrollUp = mBinding.recyclerView.canScrollVertically(-1)
        val canScrollDown = mBinding.recyclerView.canScrollVertically(1)

        if (!canScrollUp && !canScrollDown) {
            mBinding.backToTopButton.visibility = View.INVISIBLE
        } else {
            mBinding.backToTopButton.visibility = View.VISIBLE
        }
    }

    private fun scheduleScrollVisibilityUpdate() {
        // Posted to the main handler so the check is not run while the refresh callback is still
        // on the stack.
        MainThreadDispatcher.getMainHandler().post { updateBackToTopVisibility() }
    }
}
