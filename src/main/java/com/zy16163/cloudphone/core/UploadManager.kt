/*
 * Process-wide record of upload states, keyed by file and open to writes from outside. Files
 * deleted on the server are dropped when their event arrives on the main thread.
 */
package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.api.filemanager.data.FileInfo
import com.zy16163.cloudphone.api.filemanager.data.UploadStatus
import com.zy16163.cloudphone.plugin.filemanager.presenter.FileManagerPresenter.FilesDeletedEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Upload state of every file handed to the upload service in this session, in the order the files
 * were handed over.
 */
object UploadManager {
    val fileStatusMap: MutableMap<FileInfo, UploadStatus> = LinkedHashMap()

    /**
     * An empty map holds none of these states, so isAllFinished is true before any upload starts.
     */
    private val unfinished = setOf(UploadStatus.Checking, UploadStatus.Uploading, UploadStatus.UploadSuccess)

    /**
     * True once no file is still being checked or uploaded, or waiting for the server to be told.
     */
    fun isAllFinished(): Boolean = fileStatusMap.values.none { it in unfinished }

    /** Files deleted on the server leave the states, so the file list no longer merges them in. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFilesDeleted(event: FilesDeletedEvent) {
        // Matches on file name alone, so every entry with a deleted name goes; a null name list
        // removes nothing.
        fileStatusMap.keys.removeAll { it.fileName in event.fileNames.orEmpty() }
    }
}
