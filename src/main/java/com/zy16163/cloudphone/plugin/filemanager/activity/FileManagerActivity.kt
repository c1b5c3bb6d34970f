package com.zy16163.cloudphone.plugin.filemanager.activity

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
import com.zy16163.cloudphone.common.AppLogger
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.common.ColorRes
import com.zy16163.cloudphone.common.DrawableRes
import com.zy16163.cloudphone.common.FileManagerApi
import com.zy16163.cloudphone.core.FileManagerBinding
import com.zy16163.cloudphone.common.InstallTaskManager
import com.zy16163.cloudphone.core.LifecycleScopes
import com.zy16163.cloudphone.core.ListLoadCallback
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.core.Router
import com.zy16163.cloudphone.common.ServiceLocator
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.common.StringRes
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.common.getDrawableRes
import com.zy16163.cloudphone.common.getStringRes
import com.zy16163.cloudphone.common.intDpToPxDefault
import com.zy16163.cloudphone.common.setDebouncedClickAction
import com.zy16163.cloudphone.common.setFakeBold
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

    private lateinit var mBinding : FileManagerBinding
    private val tag = "FileManagerActivity"

    private var presenter : FileManagerPresenter? = null

    private var deleteButton : TextView? = null

    override fun installActionBar(
        actionBar: ActionBar,
        container: View
    ) {
        super.installActionBar(actionBar, container)

        // Starts disabled until the first load completes and shows there are items to delete.
        deleteButton = CompatTextView(this).apply {
            isEnabled = false
            text = "删除"
            setFakeBold(this, true)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTextColor(ContextCompat.getColor(this@FileManagerActivity, ColorRes.actionbarItemContent))
            setDrawableLeftWithSize(getDrawableRes(DrawableRes.icon_delete), intDpToPxDefault(16), intDpToPxDefault(16))
            setDrawablePadding(intDpToPxDefault(3))
            setDebouncedClickAction {
                Router.getInstance().build("/filemanager/DeleteUploadedActivity").navigation(this@FileManagerActivity)
            }
        }
        titleBar()?.addRightView(deleteButton!!, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))

        titleBar()?.setTitle(getStringRes(StringRes.title_file_manager))
    }

    override fun refreshList() {
        super.refreshList()
        mBinding.refreshLayout.p()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = FileManagerBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        val entryDeviceId = intent?.getStringExtra("ENTRY_DEVICE_ID")
        val otherDeviceIdList = intent?.getStringArrayListExtra("ENTRY_OTHER_DEVICE_ID_LIST")

        val fileManagerAdapter = FileManagerAdapter()

        fileManagerAdapter.setActionListener {
            if (it.status == UploadStatus.DownloadSuccess) {
                if (it.fileInfo is ApkInfo) {
                    // With no entry device the user picks target devices on another screen; with
                    // one, the install starts here against the entry device plus any other ids
                    // passed in.
                    if (entryDeviceId.isNullOrEmpty()) {
                        Router.getInstance().build("/device/InstallDeviceSelectActivity")
                            .withString("INSTALL_APK_FILE_NAME", it.fileInfo.fileName)
                            .withString("PACKAGE_NAME", (it.fileInfo as ApkInfo).packageName)
                            .navigation(this@FileManagerActivity)
                    } else {
                        LifecycleScopes.of(this).launch {
                            val api = ServiceLocator.ServiceRegistryHolder.getService(FileManagerApi::class.java)
                            // The entry device always comes first in the target list, followed by
                            // the other device ids in their given order.
                            val result = api.installApk(InstallApkParam(mutableListOf(InstallApkDetail(it.fileInfo.fileName)), mutableListOf(entryDeviceId).apply { if (otherDeviceIdList != null) addAll(otherDeviceIdList) }))

                            // Failure and ErrorResult each show their own message; any other
                            // result is cast to Success, so a new ApiResult subtype would throw
                            // here.
                            if (result is ApiResult.Failure) {
                                result.code()
                                ToastUtils.show(result.message())
                            } else if (result is ApiResult.ErrorResult) {
                                ApiErrorHelper.handle(result)
                                ToastUtils.show(ApiErrorHelper.getMessage(result))
                            } else {
                                (result as ApiResult.Success).data()
                                ToastUtils.show("开始安装")
                            }
                        }
                    }
                } else {
                    // Non-APK files follow the same split as APKs, but push the file instead of
                    // installing it.
                    if (entryDeviceId.isNullOrEmpty()) {
                        Router.getInstance().build("/device/SyncDeviceSelectActivity")
                            .withString("FILE_NAME", it.fileInfo.fileName)
                            .navigation(this)
                    } else {
                        LifecycleScopes.of(this).launch {
                            val api = ServiceLocator.ServiceRegistryHolder.getService(FileManagerApi::class.java)
                            val result = api.pushFile(PushFileParam(mutableListOf(PushFileDetail(it.fileInfo.fileName)), mutableListOf(entryDeviceId).apply { if (otherDeviceIdList != null) addAll(otherDeviceIdList) }))

                            if (result is ApiResult.Failure) {
                                result.code()
                                ToastUtils.show(result.message())
                            } else if (result is ApiResult.ErrorResult) {
                                ApiErrorHelper.handle(result)
                                ToastUtils.show(ApiErrorHelper.getMessage(result))
                            } else {
                                (result as ApiResult.Success).data()
                                ToastUtils.show("开始推送")
                            }
                        }
                    }
                }
            }
        }

        // The presenter receives the same device ids so its list and counts can depend on the
        // entry device.
        presenter = FileManagerPresenter(fileManagerAdapter, entryDeviceId, otherDeviceIdList)

        presenter!!.setListener(object : ListLoadCallback(mBinding.refreshLayout, mBinding.loaderLayout, mBinding.recyclerView, false) {
            override fun onLoadComplete(
                isRefresh: Boolean,
                hasMore: Boolean
            ) {
                super.onLoadComplete(
                    isRefresh,
                    hasMore
                )

                // Posted rather than run inline so canScrollVertically is read after the
                // RecyclerView has laid out the newly loaded items.
                scheduleScrollVisibilityUpdate()

                // The adapter's list holds more than the uploaded files alone, so the button
                // enables only once the count passes 2; with 2 or fewer items there is nothing to
                // delete.
                deleteButton?.isEnabled = presenter!!.itemsSize > 2
            }
        })

        // The click action is replaced on every emission, so the button always acts on the latest
        // remaining count.
        presenter!!.remainCount.observe(this) { remainSpaceKB ->
            if (remainSpaceKB == null || remainSpaceKB != 0L) {
                mBinding.fileManagerSelectFileBtn.setDebouncedClickAction {
                    AppLogger.info(tag, "individualFileNameSet: " + presenter!!.individualFileNameSet)
                    AppLogger.info(tag, "remain: $remainSpaceKB")

                    Router.getInstance().build("/filemanager/SelectFileActivity")
                        .withLong("UPLOAD_REMAIN_SPACE", remainSpaceKB * 1024)
                        .withStringArrayList("UPLOAD_FILE_NAME_LIST", ArrayList<String>().apply {
                            addAll(presenter!!.individualFileNameSet)
                        })
                        .withStringArrayList("INSTALL_DEVICE_ID_LIST", ArrayList<String>().apply {
                            // The other device ids are sent only when an entry device exists, so
                            // without an entry device the list stays empty even if other ids were
                            // passed in.
                            if (entryDeviceId != null) {
                                add(entryDeviceId)
                                if (otherDeviceIdList != null) addAll(otherDeviceIdList)
                            }
                        })
                        .navigation(this@FileManagerActivity)
                }
            } else {
                mBinding.fileManagerSelectFileBtn.setDebouncedClickAction {
                    ToastUtils.show("无可用余量，请删除已有文件后重试")
                }
            }
        }

        mBinding.recyclerView.run {
            // Animations are off so refreshed item status changes redraw in place without flicker.
            itemAnimator = null
            layoutManager = LinearLayoutManager(this@FileManagerActivity)

            addSpaceDecoration(
                SpaceItemDecoration()
                    .setSpacing(0,0, intDpToPxDefault(12), intDpToPxDefault(12))
                    .setPositionFilter { pos ->
                        fileManagerAdapter.shouldDecorate(pos)
                    }
            )

            bindAdapter(fileManagerAdapter)

            // Reaching the load-more footer adds a header item through the presenter, separate
            // from the page loading below.
            setLoadMoreView(FileManagerLoadMoreView(context).apply {
                loadMoreListener = {
                    presenter!!.addHeaderItem()
                }
            })
            setOnLoadMoreListener {
                presenter!!.loadMore()
            }
            // Tells the list whether a refresh is running, so load-more is not started in the
            // middle of one.
            setOnRefreshChecker {
                presenter!!.isRefreshing
            }
        }

        mBinding.refreshLayout.run {
            F(60.0f)
            H(2.0f)
            J {
                presenter!!.refresh()
            }
        }

        mBinding.loaderLayout.setLoadingView(LoaderLayout.LoadingView(this))
        mBinding.loaderLayout.setErrorView(LoaderLayout.ErrorView(this))
            .setRetryCallback {
                // Retry goes through the refresh layout, the same path as the normal refresh.
                mBinding.refreshLayout.p()
            }

        presenter!!.attach(this)
    }

    override fun onDestroy() {
        // Install tasks are cleared when this screen is destroyed, so tracked installs do not
        // outlive it.
        InstallTaskManager.installTasks().clear()
        AppLogger.info(tag, "clear InstallTask")

        super.onDestroy()
    }

    private var firstResume : Boolean = true

    override fun onResume() {
        super.onResume()

        // The first resume does not refresh; later ones do
        if (!firstResume) {
            presenter?.refresh()
        } else {
            firstResume = false
        }
    }

    // Hidden while the list fits on screen and cannot scroll either way
    private fun updateBackToTopVisibility() {
        val canScrollUp = mBinding.recyclerView.canScrollVertically(-1)
        val canScrollDown = mBinding.recyclerView.canScrollVertically(1)

        if (!canScrollUp && !canScrollDown) {
            mBinding.backToTopButton.visibility = View.INVISIBLE
        } else {
            mBinding.backToTopButton.visibility = View.VISIBLE
        }
    }

    private fun scheduleScrollVisibilityUpdate() {
        MainThreadDispatcher.mainHandler.post { updateBackToTopVisibility() }
    }
}
