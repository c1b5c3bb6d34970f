/*
 * Decides whether a picked file may join the upload selection, and publishes selection changes.
 * canSelect runs its checks in a fixed order and toasts only the first one that fails. toggle
 * copies the list, so LiveData observers always receive a new instance.
 */
package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.api.filemanager.data.FileInfo
import com.zy16163.cloudphone.common.StringRes

/**
 * The checks a picked file must pass before it joins the upload selection; a refusal is toasted.
 * They are the same on every page of the file picker.
 */
internal object FileSelectionRules {
    /**
     * Compared with fileSize in bytes; the refusal toast formats it with one decimal, which gives
     * 2.4GB.
     */
    private const val MAX_FILE_SIZE = 2576980377L
    private const val MAX_COUNT = 10
    private const val MAX_NAME_LENGTH = 100

    fun canSelect(file: FileInfo, uploadedNames: List<String>?, remainSize: Long, selected: List<FileInfo>?): Boolean {
        if (file.fileName == null || uploadedNames?.contains(file.fileName) == true) {
            ToastUtils.showToast(StringRes.fileCannotSelect)
            return false
        }
        // The running total counts the files already selected plus this one; a null selection
        // counts as 0.
        if ((selected?.sumOf { it.fileSize } ?: 0L) + file.fileSize > remainSize) {
            ToastUtils.showToast(StringRes.storageNotEnough)
            return false
        }
        if (file.fileSize > MAX_FILE_SIZE) {
            ToastUtils.showToastText(StringRes.fileTooLarge.getStringFormatted(FileSizeFormatter.formatSize(MAX_FILE_SIZE, 1)))
            return false
        }
        if ((selected?.size ?: 0) >= MAX_COUNT) {
            ToastUtils.showToastText(StringRes.selectCountLimit.getStringFormatted(MAX_COUNT))
            return false
        }
        if (file.fileName!!.length > MAX_NAME_LENGTH) {
            ToastUtils.showToast(StringRes.fileNameTooLong)
            return false
        }
        return true
    }

    /**
     * Adds or removes [file] and publishes a new list, so observers see the change.
     */
    fun toggle(selection: androidx.lifecycle.MutableLiveData<List<FileInfo>>?, file: FileInfo, add: Boolean) {
        // Copying first leaves the current value untouched. remove drops only the first equal
        // entry, and nothing is published when selection is null.
        val list = ArrayList(selection?.value.orEmpty())
        if (add) list.add(file) else list.remove(file)
        selection?.value = list
    }
}
