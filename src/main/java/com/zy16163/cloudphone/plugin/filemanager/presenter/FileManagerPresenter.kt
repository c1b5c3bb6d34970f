/*
 * Shows a paged list of cloud files under two header rows and merges it with the locally tracked
 * upload states. refresh starts three server requests at the same time: all file names, the first
 * page, and the installed apps when a deviceId is set. It then rebuilds the list as a remain-count
 * header, an empty-flag header and one row per file. loadMore appends later pages and skips names
 * already shown. While attached, EventBus upload-state events rebuild the rows with new statuses,
 * may start push or install requests, and schedule a delayed one-item request that updates the
 * remain header. The sets uploadingFiles, installedPackages and displayedFileNames are shared by
 * these paths and rebuilt on each successful refresh.
 */
package com.zy16163.cloudphone.plugin.filemanager.presenter

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import com.zy16163.cloudphone.api.filemanager.data.ApkInfo
import com.zy16163.cloudphone.api.filemanager.data.BatchListAppParam
import com.zy16163.cloudphone.api.filemanager.data.FileInfo
import com.zy16163.cloudphone.api.filemanager.data.FileResponse
import com.zy16163.cloudphone.api.filemanager.data.ImageInfo
import com.zy16163.cloudphone.api.filemanager.data.InstallApkDetail
import com.zy16163.cloudphone.api.filemanager.data.InstallApkParam
import com.zy16163.cloudphone.api.filemanager.data.ListAllFileNameParam
import com.zy16163.cloudphone.api.filemanager.data.ListFileDetail
import com.zy16163.cloudphone.api.filemanager.data.ListFileParam
import com.zy16163.cloudphone.api.filemanager.data.PushFileDetail
import com.zy16163.cloudphone.api.filemanager.data.PushFileParam
import com.zy16163.cloudphone.api.filemanager.data.UploadStatus
import com.zy16163.cloudphone.api.filemanager.data.VideoInfo
import com.zy16163.cloudphone.api.push.data.response.ResponseFileUploadState
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.DataWrapper
import com.zy16163.cloudphone.core.InstallTaskRegistry
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.FileManagerApi
import androidx.lifecycle.LifecycleOwner
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.MainThreadDispatcher
import androidx.lifecycle.MutableLiveData as MutableValueLiveData
import com.zy16163.cloudphone.core.ServiceLocator
import org.greenrobot.eventbus.Subscribe
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.UploadManager
import com.zy16163.cloudphone.core.intOrZero
import com.zy16163.cloudphone.plugin.filemanager.adapter.FileManagerAdapter
import com.zy16163.cloudphone.plugin.filemanager.adapter.FileManagerAdapter.FileState
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter
import org.greenrobot.eventbus.ThreadMode

/**
 * deviceId turns on the installed-app lookup in refresh and the push and install requests in
 * onUploadStatusChange. When those requests run, otherDeviceIdList is appended after deviceId to
 * form their device list.
 */
class FileManagerPresenter(adapter: FileManagerAdapter,
                           private val deviceId: String?,
                           private val otherDeviceIdList: List<String>?) : RefreshLoadListDataPresenter<DataWrapper>(adapter) {
    class ListHolder {
        var items: List<String>? = null
    }

    /**
     * Posted after uploaded files were deleted on the server, with the names that were deleted.
     */
    class FilesDeletedEvent {
        var fileNames: List<String>? = null
    }
    /**
     * Index of the last page loaded. refresh sets it to 0, and loadMore requests page + 1 and
     * raises it only after a successful response, so a failed load retries the same page.
     */
    private var page = 0
    private val tag = "FileManagerPresenter"
    private val pageSize = 20
    /**
     * Items 0 and 1 are headers, and file rows start at index 2. Size checks against this value
     * tell whether any file row exists.
     */
    private val headerCount = 2
    /**
     * Delay before the remain request. Pending runs are removed before posting, so only the last
     * event in a burst leads to a request.
     */
    private val remainDelayMillis = 1000L
    /**
     * Insert position for local APK entries during refresh. They go in front of the server rows in
     * map iteration order, while other local entries are appended after the server rows.
     */
    private var insertIndex = 0
    /**
     * Holds the remain value from the last successful refresh or loadMore, or 0 when refresh got
     * none. The delayed remain request updates only header 0, not this value.
     */
    val remainCount = MutableValueLiveData<Long>()
    /**
     * Names counted as in progress. refresh fills it from listAllFileNames and from local entries
     * not in a failure state, events add Checking names, and failure statuses remove names.
     */
    val uploadingFiles = mutableSetOf<String>()
    /**
     * Package names installed on deviceId as of the last refresh. Any APK row whose package is
     * listed is shown as InstallSuccess, whatever its download status.
     */
    val installedPackages = mutableSetOf<String>()
    /**
     * Cleared and refilled on every successful refresh. It decides which local entries and
     * later-page files are skipped as duplicates.
     */
    private val displayedFileNames = mutableSetOf<String>() // 维护当前列表中已有的文件名
    /**
     * Fetches a one-item page only to read its remain field, writes that value into header 0 and
     * redraws that row. Failures are only logged. Nothing happens when no lifecycle owner is
     * attached.
     */
    private val remainRequestRunnable = Runnable {
        lifecycleOwner?.let {
            it.lifecycleScope.also {
                it.launch {
                    Logger2.info(tag, "request remain")
                    val result = ServiceLocator.require<FileManagerApi>().listFile(
                        ListFileParam(page = 0, pageSize = 1)
                    )
                    if (result is ApiResult.Failure) {
                        Logger2.info(tag, "request remain error: ${result.code}, ${result.message}")
                    } else if (result is ApiResult.ErrorResult) {
                        Logger2.info(tag, "request remain error: ${ApiErrorHelper.errorCode(result)}, ${ApiErrorHelper.errorMessage(result)}")
                    } else {
                        val detail = (result as ApiResult.Success<*>).data as ListFileDetail
                        // The header is changed in place instead of through submitList, which is
                        // why the row is redrawn with the explicit notify on the next line.
                        items[0].data = detail.remain
                        adapter.notifyContentItemChanged(0)
                    }
                }
            }
        }
    }

    /**
     * On Failure or ErrorResult it reports loadMoreFailed and shows the message, leaving page
     * unchanged. On success it copies the current items, appends rows for names not yet displayed
     * and submits the whole list.
     */
    override fun loadMore() {
        super.loadMore()
        lifecycleOwner?.lifecycleScope?.launch {
            startLoadMore()
            val result = ServiceLocator.require<FileManagerApi>().listFile(
                ListFileParam(page = page + 1, pageSize = pageSize)
            )
            if (result is ApiResult.Failure) {
                loadMoreFailed(result.code, result.message)
                ToastUtils.showToastText(result.message)
            } else if (result is ApiResult.ErrorResult) {
                loadMoreFailed(ApiErrorHelper.errorCode(result), ApiErrorHelper.errorMessage(result))
                ToastUtils.showToastText(ApiErrorHelper.errorMessage(result))
            } else {
                // success
                val detail = (result as ApiResult.Success<*>).data as ListFileDetail
                // A full page means more may follow. For example, 20 files with pageSize 20 gives
                // true and 13 gives false. A final page of exactly 20 therefore leads to one more
                // request that returns nothing.
                val hasMore = pageSize <= detail.files.size
                val fileState = arrayListOf<FileState>()
                detail.files.forEach {
                    fileState.add(it.toAdapterItem())
                }
                remainCount.value = detail.remain
                ++page
                val list = arrayListOf<DataWrapper>()
                list.addAll(items)

                // With at least one file row present, the last row is re-added with type 0. This
                // undoes the type 1 that addHeaderItem gives the last element before new rows
                // follow it.
                if (list.size > headerCount) {
                    val lastWrapper = list.last()
                    // 末尾元素以普通数据类型重新放回末尾
                    list.removeLast()
                    list.add(DataWrapper(0, lastWrapper.data))
                }
                // A file whose name is null is never recorded in displayedFileNames, so such a row
                // is appended on every page that contains it.
                fileState.forEach { ds ->
                    if (!displayedFileNames.contains(ds.fileInfo.fileName)) {
                        list.add(DataWrapper(0, ds))
                        ds.fileInfo.fileName?.let { dfn ->
                            displayedFileNames.add(dfn)
                        }
                    }
                }
                // Header 0 takes this page's remain. Header 1 becomes true only when no file row
                // exists, for example when both lists are empty and size stays 2.
                list[0].data = detail.remain
                list[1].data = list.size <= headerCount
                // appendItems submits the complete list, so this replaces the content with old
                // rows plus the new ones.
                appendItems(list)
                loadMoreFinished(hasMore)
            }
        }
    }

    /**
     * Replaces the shown list with the given one. A null list is ignored and leaves the content as
     * it was.
     */
    override fun appendItems(list: List<DataWrapper>?) {
        if (list != null) {
            submitList(list)
            Logger2.info(tag, "dataList size: ${liveItems.value?.size}")
        }
    }

    /**
     * The three requests run concurrently in lifecycleScope. Their results are checked only after
     * all of them complete, and the refresh is abandoned without changes when no lifecycle owner
     * is attached.
     */
    override fun refresh() {
        super.refresh()
        lifecycleOwner?.lifecycleScope?.launch {
            startRefresh()
            val fileListAwaitDeferred = async {
                    ServiceLocator.require<FileManagerApi>().listAllFileNames(
                        ListAllFileNameParam()
                    )
                }

            val fileStateAwaitDeferred = async {
                    ServiceLocator.require<FileManagerApi>().listFile(
                        ListFileParam(
                            page = 0,
                            pageSize = pageSize
                        )
                    )
                }

            // The installed-app request is made only for a non-null deviceId. Otherwise
            // packageResult stays null and its check below is skipped.
            val packageAwaitDeferred = deviceId?.let {
                async {
                        ServiceLocator.require<FileManagerApi>().listInstalledApps(
                            BatchListAppParam(
                                deviceIdList = listOf(it)
                            )
                        )
                    }
            }

            // All three coroutines are already running, so the order of the awaits does not change
            // the total wait.
            val packageResult = packageAwaitDeferred?.await()
            val fileListResult = fileListAwaitDeferred.await()
            val fileStateListResult = fileStateAwaitDeferred.await()

            // A null unwrapped value sends a result into the checks below. Failure and ErrorResult
            // end the refresh with refreshFailed and a toast, while a Success with null data falls
            // through and that part is treated as empty.
            val remoteFileNameListResult = ApiErrorHelper.unwrapOrNull(fileListResult)
            val remoteFileStateListResult = ApiErrorHelper.unwrapOrNull(fileStateListResult)
            val remoteInstalledPackageListResult = packageResult?.let { ApiErrorHelper.unwrapOrNull(it) }

            if (remoteFileNameListResult == null) {
                if (fileListResult is ApiResult.Failure) {
                    refreshFailed(fileListResult.code, fileListResult.message)
                    ToastUtils.showToastText(fileListResult.message)
                    return@launch
                }
                if (fileListResult is ApiResult.ErrorResult) {
                    refreshFailed(ApiErrorHelper.errorCode(fileListResult), ApiErrorHelper.errorMessage(fileListResult))
                    ToastUtils.showToastText(ApiErrorHelper.errorMessage(fileListResult))
                    return@launch
                }
                (fileListResult as ApiResult.Success<*>).data
            }

            // All three checks come before any shared set is cleared. A failed refresh therefore
            // leaves uploadingFiles, installedPackages, displayedFileNames and the shown list as
            // they were.
            if (remoteFileStateListResult == null) {
                if (fileStateListResult is ApiResult.Failure) {
                    refreshFailed(fileStateListResult.code, fileStateListResult.message)
                    ToastUtils.showToastText(fileStateListResult.message)
                    return@launch
                }
                if (fileStateListResult is ApiResult.ErrorResult) {
                    refreshFailed(ApiErrorHelper.errorCode(fileStateListResult), ApiErrorHelper.errorMessage(fileStateListResult))
                    ToastUtils.showToastText(ApiErrorHelper.errorMessage(fileStateListResult))
                    return@launch
                }
                (fileStateListResult as ApiResult.Success<*>).data
            }

            if (remoteInstalledPackageListResult == null && packageResult != null) {
                if (packageResult is ApiResult.Failure) {
                    refreshFailed(packageResult.code, packageResult.message)
                    ToastUtils.showToastText(packageResult.message)
                    return@launch
                }
                if (packageResult is ApiResult.ErrorResult) {
                    refreshFailed(ApiErrorHelper.errorCode(packageResult), ApiErrorHelper.errorMessage(packageResult))
                    ToastUtils.showToastText(ApiErrorHelper.errorMessage(packageResult))
                    return@launch
                }
                (packageResult as ApiResult.Success<*>).data
            }

            // clear
            displayedFileNames.clear()
            uploadingFiles.clear()
            installedPackages.clear()
            // Entries without a package name are skipped.
            remoteInstalledPackageListResult?.packageList?.forEach {
                it.packageName?.let { pn ->
                    installedPackages.add(pn)
                }
            }
            // Every name returned by listAllFileNames starts out counted as uploading.
            remoteFileNameListResult?.files?.apply { uploadingFiles.addAll(this) }

            // merge
            val map = UploadManager.fileStatusMap
            // intOrZero turns a missing file list into 0, so hasMore is false then because 20 <= 0
            // fails.
            val hasMore = pageSize <= remoteFileStateListResult?.files?.size.intOrZero()
            val fileStateList = arrayListOf<FileState>()
            if (remoteFileStateListResult != null) {
                // Server rows come first, and their names are recorded so that local entries with
                // the same name are left out below.
                remoteFileStateListResult.files?.forEach {
                    fileStateList.add(it.toAdapterItem())
                    it.fileName?.let { fn ->
                        displayedFileNames.add(fn)
                    }
                }
            }

            // Example: two local APKs followed by server rows A and B give [apk1, apk2, A, B], and
            // a local image is placed after B.
            insertIndex = 0
            map.forEach { e ->
                val dk = e.key
                // Entries are matched to rows by name only. A local entry with a null name always
                // gets a row but is never recorded.
                if (!displayedFileNames.contains(dk.fileName)) {
                    // Only entries not in UploadFail, NotifyFail or DownloadFail count as
                    // uploading, but every named entry is marked as displayed.
                    dk.fileName?.also { fn ->
                        if (e.value != UploadStatus.UploadFail
                            && e.value != UploadStatus.NotifyFail
                            && e.value != UploadStatus.DownloadFail
                        ) {
                            uploadingFiles.add(fn)
                        }
                        displayedFileNames.add(fn)
                    }
                    // Local rows get source 0 while server rows get 1. An APK whose package is
                    // already installed shows InstallSuccess instead of its upload status.
                    if (dk is ApkInfo) {
                        (dk as? ApkInfo)?.also {
                            fileStateList.add(
                                insertIndex++, FileState(
                                    dk, 0, if (installedPackages.contains(
                                            it.packageName
                                        )
                                    ) {
                                        UploadStatus.InstallSuccess
                                    } else {
                                        e.value
                                    }
                                )
                            )
                        }
                    } else {
                        fileStateList.add(
                            FileState(
                                dk,
                                0,
                                e.value
                            )
                        )
                    }
                }
            }

            // A missing remain becomes 0 both here and in header 0.
            remainCount.value = remoteFileStateListResult?.remain ?: 0L
            // The next loadMore therefore requests page 1.
            page = 0
            Logger2.info(tag, remoteFileStateListResult?.remain.toString())
            val list = arrayListOf<DataWrapper>()
            // 类型 2 携带剩余数量，类型 3 携带列表是否为空
            list.add(DataWrapper(2, remoteFileStateListResult?.remain ?: 0L))
            // The empty flag counts local entries too, so a list holding only local uploads is not
            // empty.
            list.add(DataWrapper(3, fileStateList.isEmpty()))

            fileStateList.forEach { fs ->
                list.add(DataWrapper(0, fs))
            }

            // submit after calculate
            setItems(list)
            // The same full-page rule as in loadMore decides whether loading more is offered.
            refreshFinished(hasMore)
        }
    }

    /**
     * Maps the server status codes: 1 becomes DownloadSuccess, 2 becomes DownloadFail, and any
     * other value becomes Downloading. The type checks run in order (video, image, APK, then
     * generic), and the first match wins. A file's mimeType is tested first, then its name suffix.
     */
    private fun FileResponse.toAdapterItem() : FileState {
        val status = when (status) {
            1 -> UploadStatus.DownloadSuccess
            2 -> UploadStatus.DownloadFail
            else -> UploadStatus.Downloading
        }
        // The suffix checks are case-sensitive, so a name like clip.MP4 is treated as a video only
        // through its mimeType. A video's preview uses thumbnailUrl.
        return if (mimeType?.contains("video") == true ||
                fileName?.endsWith(".avi") == true ||
                fileName?.endsWith(".mov") == true ||
                fileName?.endsWith(".mpe") == true ||
                fileName?.endsWith(".mpeg") == true ||
                fileName?.endsWith(".mpg") == true ||
                fileName?.endsWith(".mp4") == true ||
                fileName?.endsWith(".3gp") == true
        ) {
            FileState(
                VideoInfo().apply {
                    fileName = this@toAdapterItem.fileName
                    fileSize = this@toAdapterItem.fileSize
                    mimeType = this@toAdapterItem.mimeType
                    duration = this@toAdapterItem.duration
                },
                source = 1,
                status = status,
                previewUrl = thumbnailUrl
            )
        } else if (mimeType?.contains("image") == true ||
            fileName?.endsWith(".png") == true ||
            fileName?.endsWith(".webp") == true ||
            fileName?.endsWith(".jpg") == true ||
            fileName?.endsWith(".jpe") == true ||
            fileName?.endsWith(".jpeg") == true ||
            fileName?.endsWith(".jpz") == true ||
            fileName?.endsWith(".gif") == true ||
            fileName?.endsWith(".bmp") == true ||
            fileName?.endsWith(".svg") == true
            ) {
            // An image's preview uses validFileUrl.
            FileState(
                ImageInfo().apply {
                    fileName = this@toAdapterItem.fileName
                    fileSize = this@toAdapterItem.fileSize
                    mimeType = this@toAdapterItem.mimeType
                },
                source = 1,
                status = status,
                previewUrl = validFileUrl
            )
        } else if (mimeType == "application/vnd.android.package-archive" ||
            fileName?.endsWith(".apk") == true) {
            // An installed package overrides the download status with InstallSuccess. The preview
            // uses nonBlankIconPath.
            FileState(
                ApkInfo().apply {
                    fileName = this@toAdapterItem.fileName
                    fileSize = this@toAdapterItem.fileSize
                    mimeType = this@toAdapterItem.mimeType
                    appName = this@toAdapterItem.appName
                    packageName = this@toAdapterItem.packageName
                    versionName = this@toAdapterItem.versionName
                },
                source = 1,
                status = if (installedPackages.contains(this@toAdapterItem.packageName)) UploadStatus.InstallSuccess else status,
                previewUrl = nonBlankIconPath
            )
        } else {
            // Generic files get no preview URL.
            FileState(
                FileInfo().apply {
                    fileName = this@toAdapterItem.fileName
                    fileSize = this@toAdapterItem.fileSize
                    mimeType = this@toAdapterItem.mimeType
                },
                source = 1,
                status = status
            )
        }
    }

    /**
     * Rows of different types are never the same item. File rows count as the same only when name,
     * size and status all match, so a status change is treated as a replaced item and not as a
     * content change. Other data is compared with ==.
     */
    override fun areItemsTheSame(oldItem: DataWrapper?, newItem: DataWrapper?): Boolean {
        if (oldItem?.type != newItem?.type) return false

        val old = oldItem?.data
        val new = newItem?.data


        if (old is FileState && new is FileState) {
            Logger2.debug(tag, "isItemIdSame: ${old.status} - ${old.fileInfo.fileName} ${new.status} - ${new.fileInfo.fileName}")
            return new.fileInfo.fileName == old.fileInfo.fileName &&
                    new.fileInfo.fileSize == old.fileInfo.fileSize &&
                    new.status == old.status
        }

        return old == new
    }

    /**
     * For file rows only the name is compared. Because areItemsTheSame already requires matching
     * size and status, this check passes for any pair that reached it with the same name.
     */
    override fun areContentsTheSame(oldItem: DataWrapper?, newItem: DataWrapper?): Boolean {
        if (oldItem?.type != newItem?.type) return false

        val old = oldItem?.data
        val new = newItem?.data


        if (old is FileState && new is FileState) {
            Logger2.debug(tag, "isItemIdSame: ${old.status} - ${old.fileInfo.fileName} ${new.status} - ${new.fileInfo.fileName}")
            return new.fileInfo.fileName == old.fileInfo.fileName
        }

        return old == new
    }

    /**
     * Re-adds the last item with type 1 when at least one file row exists, then submits the copy.
     * A list with only the headers is submitted unchanged. loadMore later turns this row back into
     * type 0.
     */
    fun addHeaderItem() {
        arrayListOf<DataWrapper>().apply {
            addAll(items)
            if (size > headerCount) {
                val lastWrapper = last()
                // 末尾元素以类型 1 重新放回末尾
                removeLast()
                add(DataWrapper(1, lastWrapper.data))
            }
            submitList(this)
        }
    }

    /**
     * Runs on the main thread and is received only between attach and detach. Headers are kept as
     * they are, and every file row is copied into a new FileState. Rows whose data is not a
     * FileState are dropped. status and previewUrl are set on the copies, but the fileInfo objects
     * stay shared with the old rows, so their field updates also change the old items.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadStatusChange(event: ResponseFileUploadState) {
        Logger2.info(tag, "onUploadStatusChange")
        var fileFound = false
        val list = arrayListOf<DataWrapper>()
        items.forEachIndexed { index, it ->
            if (index < headerCount) {
                list.add(it)
            } else {
                (it.data as? FileState)?.also { ds ->
                    list.add(DataWrapper(it.type, FileState(ds.fileInfo, ds.source, ds.status, ds.previewUrl)))
                }
            }
        }

        // Only rows of type 0 or 1 whose file name is a key in fileStateMap are updated. One match
        // is enough to schedule the remain request.
        list.forEach { fd ->
            if (fd.type == 0 || fd.type == 1) {
                (fd.data as? FileState)?.let { ds ->
                    if (event.fileStateMap?.containsKey(ds.fileInfo.fileName) == true) {
                        fileFound = true
                        Logger2.info(tag, "fileName found: ${ds.fileInfo.fileName}")
                        event.fileStateMap?.get(ds.fileInfo.fileName)?.let { status ->
                            when (status.uploadStatus) {
                                // A Downloading status only changes the row's status and leaves
                                // uploadingFiles as it is.
                                UploadStatus.Downloading -> {
                                    ds.status = UploadStatus.Downloading
                                    Logger2.debug(tag, "Downloading: ${ds.fileInfo.fileName}}")
                                }

                                // The failed name is removed from uploadingFiles, and the row
                                // keeps DownloadFail.
                                UploadStatus.DownloadFail -> {
                                    uploadingFiles.remove(ds.fileInfo.fileName)
                                    ds.status = UploadStatus.DownloadFail
                                    Logger2.debug(tag, "DownloadFail: ${ds.fileInfo.fileName}")
                                }

                                // The push runs in its own coroutine, so the list is submitted
                                // before its result arrives. Its only effect is a toast: the error
                                // message or a start notice.
                                UploadStatus.DownloadSuccess -> {
                                    ds.status = UploadStatus.DownloadSuccess

                                    // 有目标设备时，非 apk 文件下载成功后推送到设备
                                    if (deviceId != null && ds.fileInfo !is ApkInfo) {
                                        lifecycleOwner?.lifecycleScope?.launch {
                                            val pushResult = ServiceLocator.require<FileManagerApi>().pushFile(
                                                PushFileParam(
                                                    files = mutableListOf(PushFileDetail(ds.fileInfo.fileName)),
                                                    deviceIdList = mutableListOf(deviceId).apply {
                                                        // The device list is deviceId followed by
                                                        // otherDeviceIdList, for example d1 and [d2] give
                                                        // [d1, d2].
                                                        otherDeviceIdList?.also {
                                                            addAll(it)
                                                        }
                                                    }
                                                )
                                            )
                                            if (pushResult is ApiResult.Failure) {
                                                ToastUtils.showToastText(pushResult.message)
                                                return@launch
                                            }
                                            if (pushResult is ApiResult.ErrorResult) {
                                                ToastUtils.showToastText(
                                                    ApiErrorHelper.errorMessage(
                                                        pushResult
                                                    )
                                                )
                                                return@launch
                                            }
                                            (pushResult as ApiResult.Success<*>).data
                                            // success
                                            ToastUtils.showToastText("开始推送")
                                        }
                                    }

                                    // Each field from the event replaces the stored value only
                                    // when it is not null. Otherwise the previous value is kept.
                                    ds.fileInfo.also {
                                        when(ds.fileInfo) {
                                            is VideoInfo -> {
                                                (ds.fileInfo as? VideoInfo)?.apply {
                                                    fileSize = status.size ?: fileSize
                                                    duration = status.duration ?: duration
                                                }
                                                ds.previewUrl = status.icon ?: ds.previewUrl
                                                Logger2.debug(tag, "DownloadSuccess VideoInfo: ${ds.fileInfo.fileName}")
                                            }

                                            is ImageInfo -> {
                                                (ds.fileInfo as? ImageInfo)?.apply {
                                                    fileSize = status.size ?: fileSize
                                                }
                                                ds.previewUrl = status.icon ?: ds.previewUrl
                                                Logger2.debug(tag, "DownloadSuccess ImageInfo: ${ds.fileInfo.fileName}")
                                            }

                                            is ApkInfo -> {
                                                (ds.fileInfo as? ApkInfo)?.apply {
                                                    fileSize = status.size ?: fileSize
                                                    appName = status.appName ?: appName
                                                    packageName = status.packageName ?: packageName
                                                    versionName = status.versionName ?: versionName
                                                    ds.previewUrl = status.icon ?: ds.previewUrl
                                                    Logger2.debug(tag, "DownloadSuccess ApkInfo: ${ds.fileInfo.fileName}")

                                                    // 有目标设备且安装任务的设备与目标设备一致时执行安装
                                                    if (deviceId != null) {
                                                        // An install starts only for a registry task whose
                                                        // key has this file name and whose value equals the
                                                        // target device list built from deviceId and
                                                        // otherDeviceIdList. The toasts use appName when it
                                                        // is not blank and the file name otherwise.
                                                        InstallTaskRegistry.instance.tasks.forEach { iv ->
                                                            if (fileName == iv.key.fileName) {
                                                                val targetDeviceIds =
                                                                    mutableListOf(deviceId).apply {
                                                                        otherDeviceIdList?.also {
                                                                            addAll(it)
                                                                        }
                                                                    }
                                                                Logger2.debug(tag, "check installTask: ${ds.fileInfo.fileName}, task deviceIds: ${iv.value}, target deviceIds: $targetDeviceIds")
                                                                if (targetDeviceIds == iv.value) {
                                                                    lifecycleOwner?.lifecycleScope?.launch {
                                                                        val installResult = ServiceLocator.require<FileManagerApi>().installApk(
                                                                            InstallApkParam(
                                                                                files = mutableListOf(
                                                                                    InstallApkDetail(ds.fileInfo.fileName)
                                                                                ),
                                                                                deviceIdList = targetDeviceIds
                                                                            )
                                                                        )
                                                                        if (installResult is ApiResult.Failure) {
                                                                            if (appName.isNullOrBlank()) {
                                                                                ToastUtils.showToastText("${fileName}安装出错，请手动安装:${installResult.message}")
                                                                            } else {
                                                                                ToastUtils.showToastText("${appName}安装出错，请手动安装:${installResult.message}")
                                                                            }
                                                                            return@launch
                                                                        }
                                                                        if (installResult is ApiResult.ErrorResult) {
                                                                            if (appName.isNullOrBlank()) {
                                                                                ToastUtils.showToastText("${fileName}安装出错，请手动安装:${ApiErrorHelper.errorMessage(installResult)}")
                                                                            } else {
                                                                                ToastUtils.showToastText("${appName}安装出错，请手动安装:${ApiErrorHelper.errorMessage(installResult)}")
                                                                            }
                                                                            return@launch
                                                                        }
                                                                        (installResult as ApiResult.Success<*>).data
                                                                        // success
                                                                        if (appName.isNullOrBlank()) {
                                                                            ToastUtils.showToastText("${fileName}上传成功，开始安装")
                                                                        } else {
                                                                            ToastUtils.showToastText("${appName}上传成功，开始安装")
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            else -> {
                                                // Generic files only take the size from the event.
                                                ds.fileInfo.fileSize = status.size ?: ds.fileInfo.fileSize
                                            }
                                        }
                                    }

                                    Logger2.debug(tag, "DownloadSuccess: ${ds.fileInfo.fileName}")

                                }

                                // Both failure kinds are shown as NotifyFail, and the name is
                                // removed from uploadingFiles.
                                UploadStatus.UploadFail,
                                UploadStatus.NotifyFail -> {
                                    uploadingFiles.remove(ds.fileInfo.fileName)
                                    ds.status = UploadStatus.NotifyFail
                                    Logger2.debug(
                                        tag,
                                        "NotifyDownloadFail: ${ds.fileInfo.fileName}"
                                    )
                                }

                                else -> {

                                }
                            }
                        }
                    }
                }
            }
        }

        // Checking 状态的文件记为上传中
        event.fileStateMap?.forEach { es ->
            if (es.value?.uploadStatus == UploadStatus.Checking) {
                // This covers every key in the event, including names that have no row in the
                // list.
                uploadingFiles.add(es.key)
            }
        }

        // Index 1, once refresh has built the headers, is the empty-list flag header, typed 3 as in
        // refresh; the flag is recomputed because the rebuilt list drops any non-FileState rows
        // after the two headers.
        if (list.size >= headerCount) {
            // For example, the two headers and no rows give size 2, so the flag is true.
            list[1] = DataWrapper(3, list.size <= headerCount)
        }
        submitList(list)
        // Any pending remain request is cancelled and reposted 1000 ms later. A burst of matching
        // events therefore produces a single request after the last one.
        if (fileFound) {
            MainThreadDispatcher.run {
                getMainHandler().removeCallbacks(remainRequestRunnable)
                getMainHandler().postDelayed(remainRequestRunnable, remainDelayMillis)
            }
        }
    }

    /**
     * Events are received only after this registration.
     */
    override fun attach(lifecycleOwner: LifecycleOwner) {
        super.attach(lifecycleOwner)
        EventBus.getDefault().register(this)
    }

    /**
     * Unregistering first stops events before the base class releases its state.
     */
    override fun detach() {
        EventBus.getDefault().unregister(this)
        super.detach()
    }
}
