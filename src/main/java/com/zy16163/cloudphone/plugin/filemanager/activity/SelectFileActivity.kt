/*
 * Lets the user pick files to upload. It scans installed and uninstalled APKs, asks for storage
 * access, and once both APK lists are loaded builds a three-tab pager whose pages share one
 * selection list. onCreate reads the intent extras, wires a mediator that turns true when both
 * lists are non-null, starts the installed scan and then asks for permission; the outcome calls
 * initView, which starts the uninstalled scan and waits for readiness before calling doInitView.
 * The upload button resets the selected names on the server, fetches two tokens in parallel, hands
 * the selection to the upload service, registers APK install tasks and finishes.
 */
package com.zy16163.cloudphone.plugin.filemanager.activity

import android.Manifest
import android.annotation.TargetApi
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import androidx.core.view.isVisible
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.DialogHelper
import com.zy16163.cloudphone.core.FileSizeFormatter
import com.zy16163.cloudphone.core.FileTabAdapter
import com.zy16163.cloudphone.core.FileManagerApi
import com.zy16163.cloudphone.core.UploadService
import com.zy16163.cloudphone.core.InstallTaskRegistry
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.MainThreadDispatcher
import androidx.lifecycle.MutableLiveData as MutableValueLiveData
import com.zy16163.cloudphone.core.Permission
import com.zy16163.cloudphone.core.SelectFileBinding
import com.zy16163.cloudphone.core.ServiceLocator
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult as StartActivityContract
import com.zy16163.cloudphone.core.StringRes
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.dp
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.expandTouchArea
import com.zy16163.cloudphone.core.setFakeBold
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.core.makeGone
import com.zy16163.cloudphone.api.filemanager.ApkFileScanner
import com.zy16163.cloudphone.api.filemanager.data.ApkInfo
import com.zy16163.cloudphone.api.filemanager.data.FileInfo
import com.zy16163.cloudphone.api.filemanager.data.ResetFileDetail
import com.zy16163.cloudphone.api.filemanager.data.ResetFileParam
import com.zy16163.cloudphone.commonui.view.LoaderLayout
import kotlinx.coroutines.async

/**
 * Opened by this route path; the extras UPLOAD_REMAIN_SPACE, UPLOAD_FILE_NAME_LIST and
 * INSTALL_DEVICE_ID_LIST are read in onCreate.
 */
@Route(path = "/filemanager/SelectFileActivity")
class SelectFileActivity : BaseActivity() {

    companion object {
        /**
         * Used as the log tag here and in the nested TabPageChangeListener, which reaches it
         * through the companion.
         */
        private val TAG = "SelectFileActivity"
    }

    /**
     * 上传最大的文件大小
     */
    private var uploadRemainSpace = 0L

    /**
     * 已上传过的文件名
     */
    private var uploadFileNameList: ArrayList<String>? = null

    /**
     * Read from the intent; when it is non-empty, each selected ApkInfo is mapped to these ids in
     * InstallTaskRegistry once the upload has been handed off.
     */
    private var installDeviceIdList: ArrayList<String>? = null

    private lateinit var mViewBinding: SelectFileBinding
    private var fileTabAdapter: FileTabAdapter? = null
    /**
     * Makes the one-time setup in the readiness observer run only the first time readiness is
     * true; later true emissions are ignored.
     */
    private var dataReady: Boolean = false
    private val installedApkLiveData = MutableValueLiveData<List<ApkInfo>>()
    private val uninstalledApkLiveData = MutableValueLiveData<List<ApkInfo>>()
    /**
     * Fed by the two APK LiveData sources in onCreate; it emits true only when the list that did
     * not change already has a value.
     */
    private val dataReadyLiveData = MediatorLiveData<Boolean>()
    /**
     * Starts as an empty list, so the sum in updateUploadButton is 0 before any tab exists; this
     * same instance is passed to FileTabAdapter and observed in doInitView.
     */
    private val fileLiveData = MutableValueLiveData<List<FileInfo>>(ArrayList())

    /**
     * Registered as a field because activity result launchers must be registered before the
     * activity starts; the result code is ignored and access is checked again on return.
     */
    @TargetApi(Build.VERSION_CODES.R)
    private val activityLauncher = registerForActivityResult(
        StartActivityContract()
    ) {
        if (Environment.isExternalStorageManager()) {
            initView(true)
        } else {
            initView(false)
        }
    }

    /**
     * Called from the readiness observer only when both APK lists are non-null; builds the pager
     * adapter with the permission flag, both lists, the shared selection and the intent limits.
     */
    private fun doInitView(
        grant: Boolean,
        unInstalledApkList: List<ApkInfo>?,
        installedApkList: List<ApkInfo>?
    ) {
        mViewBinding.apply {
            // Enlarges the touch target of each tab label with the same two dp values.
            fileManagerApkTab.expandTouchArea(8.dp, 4.dp)
            fileManagerAlbumTab.expandTouchArea(8.dp, 4.dp)
            fileManagerFileTab.expandTouchArea(8.dp, 4.dp)

            fileManagerViewPager.apply {
                fileTabAdapter = FileTabAdapter(
                    supportFragmentManager,
                    grant,
                    installedApkList,
                    unInstalledApkList,
                    fileLiveData,
                    uploadRemainSpace,
                    uploadFileNameList
                )
                adapter = fileTabAdapter
                // With three pages, a limit of 2 keeps every page alive from any current page, so
                // switching tabs does not rebuild them.
                offscreenPageLimit = 2
                addOnPageChangeListener(TabPageChangeListener(mViewBinding))
            }
            // Index 0 is the APK tab, 1 the album tab and 2 the file tab; TabPageChangeListener
            // uses the same mapping.
            fileManagerApkTab.setOnClickFastListener { fileManagerViewPager.currentItem = 0 }
            fileManagerAlbumTab.setOnClickFastListener { fileManagerViewPager.currentItem = 1 }
            fileManagerFileTab.setOnClickFastListener { fileManagerViewPager.currentItem = 2 }
            // Registered only after the adapter exists; each change to the selection recomputes
            // the button label and enabled state.
            fileLiveData.observe(this@SelectFileActivity) {
                updateUploadButton()
            }
        }
    }

    /**
     * isGrant 表示是否已获得存储权限
     */
    private fun initView(isGrant: Boolean) {
        // The uninstalled scan starts only after the permission outcome is known; its result feeds
        // the readiness mediator.
        lifecycleScope.launchWhenCreated {
            uninstalledApkLiveData.value =
                ApkFileScanner.getUnInstalledApkInfoList(this@SelectFileActivity)
        }

        // The observer is added on every initView call; the dataReady flag keeps the setup to a
        // single run.
        dataReadyLiveData.observe(this) { ready ->
            Logger2.log(TAG, "data ready is $ready")
            if (ready && !dataReady) {
                Logger2.log(TAG, "view init")
                dataReady = true
                mViewBinding.apply {
                    fileManagerAlbumTab.isVisible = isGrant
                    fileManagerFileTab.isVisible = isGrant
                }
                val uninstallData = uninstalledApkLiveData.value
                val installedData = installedApkLiveData.value

                // A null installed list also counts as empty. Example: no permission and 0
                // installed APKs shows the dialog and finishes; no permission and 3 installed APKs
                // shows only the APK tab.
                if (!isGrant && installedData.isNullOrEmpty()) {
                    DialogHelper.showMessage(
                        this@SelectFileActivity,
                        StringRes.no_permission_tip.getStringRes()
                    ) {
                        if (!isFinishing) {
                            finish()
                        }
                    }.show()
                    return@observe
                }
                // The APK tab, page 0, is the default selection, and the loader switches from its
                // loading view to the content.
                mViewBinding.fileManagerApkTab.isVisible = true
                mViewBinding.fileManagerApkTab.isSelected = true
                mViewBinding.fileManagerApkTab.setFakeBold(true)
                mViewBinding.fileManagerLoader.showContent()
                // Readiness already implies both lists were non-null; the check gives doInitView
                // non-null types.
                if (uninstallData != null && installedData != null) {
                    doInitView(isGrant, uninstallData, installedData)
                }
            }
        }

        // Sets the first state before the tabs exist: the selection is empty, so the button is
        // disabled and shows the plain upload text.
        updateUploadButton()
    }

    @TargetApi(Build.VERSION_CODES.R)
    private fun openAllFilesSettings() {
        val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
        // The package URI opens this app's entry on the all-files access screen.
        intent.data = Uri.parse("package:${MainThreadDispatcher.getAppComponent().packageName}")
        activityLauncher.launch(intent)
    }

    /**
     * A nested, not inner, class, so it gets the binding through its constructor instead of from
     * the activity.
     */
    class TabPageChangeListener(private val binding: SelectFileBinding) : ViewPager.OnPageChangeListener {

        override fun onPageScrollStateChanged(position: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        /**
         * Only the label of the current page is selected and bold. The bottom line is hidden on
         * every page change until setBottomLineVisible shows it again, and selecting page 1
         * records a "photos" action.
         */
        override fun onPageSelected(position: Int) {
            Logger2.log(TAG, "view pager tab selected, position: $position")
            binding.fileManagerApkTab.isSelected = position == 0
            binding.fileManagerAlbumTab.isSelected = position == 1
            binding.fileManagerFileTab.isSelected = position == 2
            binding.fileManagerApkTab.setFakeBold(binding.fileManagerApkTab.isSelected)
            binding.fileManagerAlbumTab.setFakeBold(binding.fileManagerAlbumTab.isSelected)
            binding.fileManagerFileTab.setFakeBold(binding.fileManagerFileTab.isSelected)
            binding.fileManagerBottomLine.makeGone()
            if (position == 1) {
                ServiceLocator.instance.getService(Analytics3::class.java)
                    .trackAction("photos")
            }
        }

    }


    /**
     * 更新上传按钮显示的状态
     */
    private fun updateUploadButton() {
        // Only positive sizes are summed. Example: sizes 0, -1 and 2048 give 2048, so the button
        // is enabled; a selection whose sizes are all 0 leaves it disabled.
        val hasSelect = (fileLiveData.value?.sumOf {
            val fileSize = it.fileSize
            if (fileSize > 0L) {
                fileSize
            } else 0L
        } ?: 0L) > 0L
        mViewBinding.fileManagerUploadBtn.isEnabled = hasSelect
        if (hasSelect) {
            // The same sum is computed again and formatted into the button text.
            mViewBinding.fileManagerUploadBtn.text = StringRes.upload_with_size.getStringFormatted(FileSizeFormatter.format(fileLiveData.value?.sumOf {
                    val fileSize = it.fileSize
                    if (fileSize > 0L) {
                        fileSize
                    } else 0L
                } ?: 0L))
        } else {
            mViewBinding.fileManagerUploadBtn.text = StringRes.upload.getStringRes()
        }
    }


    /**
     * When the current tab's child back stack has more than one entry, one entry is popped and the
     * fragment depth drops by one. Example: 3 entries pop to 2; 1 entry or no adapter finishes the
     * activity.
     */
    override fun onBackPressed() {
        val currentFragment = fileTabAdapter?.currentFragment

        if ((currentFragment?.childFragmentManager?.backStackEntryCount ?: 0) > 1) {
            currentFragment?.let { it.depth = it.depth - 1 }
            currentFragment?.childFragmentManager?.popBackStack()
        } else {
            finish()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mViewBinding = SelectFileBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        getTitleBar()?.setTitle(StringRes.select_file_title.getStringRes())

        // With no extras, the space stays 0 and both lists stay null.
        intent?.apply {
            uploadRemainSpace = getLongExtra("UPLOAD_REMAIN_SPACE", 0)
            uploadFileNameList = getStringArrayListExtra("UPLOAD_FILE_NAME_LIST")
            installDeviceIdList = getStringArrayListExtra("INSTALL_DEVICE_ID_LIST")
            Logger2.log(TAG, "mHasUploadFileNameArray: $uploadFileNameList")
        }

        // Example: installed arrives while uninstalled is still null, so false; uninstalled
        // arrives later, installed is non-null, so true and the view is built.
        dataReadyLiveData.addSource(installedApkLiveData) {
            dataReadyLiveData.setValue(uninstalledApkLiveData.value != null)
        }
        dataReadyLiveData.addSource(uninstalledApkLiveData) {
            dataReadyLiveData.setValue(installedApkLiveData.value != null)
        }

        // The loading view stays up until the readiness observer calls showContent.
        mViewBinding.fileManagerLoader.apply {
            setLoadingView(LoaderLayout.LoadingView(this@SelectFileActivity))
            showLoading()
        }

        mViewBinding.fileManagerUploadBtn.setOnClickFastListener {
            // Sends every selected file name to resetFiles; only a result other than Failure or
            // ErrorResult goes on to the token fetch, upload and finish, and the two failure
            // branches toast and keep the activity open.
            lifecycleScope.launchWhenCreated {
                val fileResetService =
                    ServiceLocator.registry.resolve(FileManagerApi::class.java)
                val resetFileParam = ResetFileParam(
                    fileLiveData.value?.map {
                        ResetFileDetail(fileName = it.fileName)
                    } ?: arrayListOf()
                )

                when (val result = fileResetService.resetFiles(
                    resetFileParam
                )) {
                    is ApiResult.Failure -> {
                        result.code
                        result.message
                        ToastUtils.showToast(StringRes.request_failed)
                    }

                    is ApiResult.ErrorResult -> {
                        // The error is handled and reported through ApiErrorHelper before the
                        // generic failure toast.
                        ApiErrorHelper.handleError(result)
                        ApiErrorHelper.notifyError(result)
                        ToastUtils.showToast(StringRes.request_failed)
                    }

                    else -> {
                        (result as ApiResult.Success).data
                        // Runs only when both tokens are non-blank; the upload receives the
                        // permanent token first and the normal token second.
                        getFilePickerToken { token1, token2 ->
                            ServiceLocator.getNamedService("file_manager", UploadService::class.java).upload(
                                this@SelectFileActivity,
                                fileLiveData.value as ArrayList<FileInfo>,
                                token1,
                                token2
                            )

                            // Only ApkInfo entries become install tasks, each keyed by the file
                            // object and mapped to the device id list; other files are skipped.
                            if (!installDeviceIdList.isNullOrEmpty()) {
                                //添加安装apk的任务
                                fileLiveData.value?.forEach {
                                    if (it is ApkInfo) {
                                        installDeviceIdList?.let { ids ->
                                            InstallTaskRegistry.instance.tasks[it] = ids
                                        }
                                        Logger2.log(
                                            TAG,
                                            "add to InstallTask: ${it.fileName}, mInstallDeviceIdList: $installDeviceIdList"
                                        )
                                    }
                                }
                            }
                            // Finishes after the upload call and install registration, inside the
                            // token callback, so a failed token fetch leaves the activity open.
                            finish()
                        }
                    }
                }
            }
        }

        // The installed scan starts right away, whatever the permission outcome, and feeds the
        // readiness mediator.
        lifecycleScope.launchWhenCreated {
            installedApkLiveData.value =
                ApkFileScanner.getInstalledApkInfoList(this@SelectFileActivity)
        }

        // On Android 11 and later, all-files access is checked; the dialog cannot be cancelled, so
        // the user must either open settings or go on without access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                initView(true)
            } else {
                DialogHelper.showConfirmWithTitle(
                    this,
                    StringRes.all_files_access_title.getStringRes(),
                    StringRes.all_files_access_message.getStringRes(),
                    { openAllFilesSettings() },
                    { initView(false) }).apply { setCancelable(false) }.show()
            }
        } else {
            // Below Android 11, READ_EXTERNAL_STORAGE is requested through the Permission service;
            // the rationale dialog either proceeds or cancels, and the result callback passes
            // isGranted to initView.
            ServiceLocator.instance.getService(Permission::class.java).request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                { p ->
                    DialogHelper.showConfirmWithTitle(
                        this@SelectFileActivity,
                        StringRes.storage_permission_title.getStringRes(),
                        StringRes.storage_permission_message.getStringRes(),
                        { p.proceed(true) },
                        { p.cancel(null) }).apply { setCancelable(false) }
                        .show()
                },
                { requester ->
                    initView(requester.isGranted)
                },
                this
            )
        }
    }

    /**
     * Public setter for the bottom line, which TabPageChangeListener hides on every page change.
     */
    fun setBottomLineVisible(visible: Boolean) {
        mViewBinding.fileManagerBottomLine.isVisible = visible
    }

    /**
     * Both token requests run in parallel as async children of one lifecycle coroutine and are
     * awaited in turn. If either unwrapped result is null or its token blank, a failure toast is
     * shown and the callback is not called.
     */
    private fun getFilePickerToken(getTokenSuccessCallback: ((fileToken: String, chunkToken: String) -> Unit)?) {
        lifecycleScope.launchWhenCreated {
            val permanentlyTokenDefer = async {
                ServiceLocator.registry.resolve(FileManagerApi::class.java).getPermanentToken()
            }
            val normalTokenDefer = async {
                ServiceLocator.registry.resolve(FileManagerApi::class.java).getToken()
            }
            val filePickerToken1 = ApiErrorHelper.unwrap(permanentlyTokenDefer.await())
            val filePickerToken2 = ApiErrorHelper.unwrap(normalTokenDefer.await())
            val fileToken = filePickerToken1?.filePickerToken
            val chunkToken = filePickerToken2?.filePickerToken

            if (fileToken.isNullOrBlank() || chunkToken.isNullOrBlank()) {
                ToastUtils.showToast(StringRes.request_failed)
                return@launchWhenCreated
            }
            getTokenSuccessCallback?.invoke(fileToken, chunkToken)
        }
    }
}
